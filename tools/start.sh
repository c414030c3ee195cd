#!/usr/bin/env bash
# Starts the program on this machine: builds what it needs, then runs the app in Robolectric
# against the stand-in camera on 127.0.0.1 (stubs/host/java/standin/host/StartApp.java).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
