#!/bin/sh
# Builds the stand-in libffmpeg.so (see README.md) into OUTDIR with gcc, for the machine it runs on
# (x86_64 or Arm Linux).
# Usage: stubs/ffmpeg/build.sh OUTDIR
set -e

if [ $# -ne 1 ]; then
    echo "usage: $0 OUTDIR" >&2
    exit 2
fi
OUTDIR=$1
HERE=$(cd "$(dirname "$0")" && pwd)

# The JDK's include directory: $JAVA_HOME/include, else the one beside javac.
if [ -n "$JAVA_HOME" ] && [ -f "$JAVA_HOME/include/jni.h" ]; then
    JDK_INCLUDE=$JAVA_HOME/include
else
    JDK_INCLUDE=$(dirname "$(readlink -f "$(command -v javac)")")/../include
fi

mkdir -p "$OUTDIR"
gcc -shared -fPIC -O2 -Wall \
    -I"$JDK_INCLUDE" -I"$JDK_INCLUDE/linux" \
    -o "$OUTDIR/libffmpeg.so" "$HERE/ffmpeg_jni.c" -lpthread
