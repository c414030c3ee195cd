/*
 * Stand-in for the app's native ffmpeg library (libffmpeg.so, loaded by
 * com.prilevex.ffmpeg.NativeWrapper and FFMpegTask with System.loadLibrary("ffmpeg")), which is not
 * served. Instead of linking ffmpeg in, it runs Debian's ffmpeg binary (/usr/bin/ffmpeg, apt
 * package ffmpeg) as a child process with the given arguments.
 *
 * Natives:
 *   NativeWrapper.executeFFmpegCommand(int taskId, String[] command, StatusListener, ProgressListener)
 *     command is the full argument vector as the app builds it, "ffmpeg" first (argv[0]). Blocks the
 *     calling thread until ffmpeg ends and calls every listener from that thread:
 *     onStart(); onProgress(seconds) for each "time=HH:MM:SS.xx" status line on ffmpeg's stderr
 *     (only when a ProgressListener is given); then onSuccess() on exit 0, or
 *     onError(exitCode, last stderr lines) otherwise, or onError(2, "cancelled") when cancelled.
 *   TaskToken._create_id()  increasing ids, from 1.
 *   TaskToken._cancel(id)   kills the ffmpeg run with that id; a cancel before the run starts makes
 *     the run end at once (onError(2, "cancelled"), no onStart).
 */
#define _GNU_SOURCE
#include <jni.h>

#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <signal.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <unistd.h>

#define FFMPEG_PATH "/usr/bin/ffmpeg"

/* The error code of a cancelled run: MixingPresenter only logs code 2 and shows no error dialog. */
#define CANCEL_CODE 2

/* The error code when ffmpeg cannot be started (as a shell's "command not found"). */
#define CANNOT_RUN_CODE 127

/* How many of ffmpeg's last stderr lines make the error message. */
#define KEPT_LINES 2
#define LINE_MAX_LEN 1024

extern char **environ;

/* One run (or id handed out for a run): its ffmpeg process and whether it was cancelled. */
struct task {
    int id;
    pid_t pid;
    int cancelled;
    struct task *next;
};

static pthread_mutex_t tasks_lock = PTHREAD_MUTEX_INITIALIZER;
static struct task *tasks = NULL;
static int last_id = 0;

/* Callers hold tasks_lock. */
static struct task *find_task(int id) {
    struct task *t;
    for (t = tasks; t != NULL; t = t->next) {
        if (t->id == id) {
            return t;
        }
    }
    return NULL;
}

static struct task *add_task(int id) {
    struct task *t = calloc(1, sizeof(*t));
    t->id = id;
    t->next = tasks;
    tasks = t;
    return t;
}

static void remove_task(int id) {
    struct task **p;
    for (p = &tasks; *p != NULL; p = &(*p)->next) {
        if ((*p)->id == id) {
            struct task *t = *p;
            *p = t->next;
            free(t);
            return;
        }
    }
}

JNIEXPORT jint JNICALL
Java_com_prilevex_ffmpeg_task_TaskToken__1create_1id(JNIEnv *env, jclass clazz) {
    int id;
    pthread_mutex_lock(&tasks_lock);
    id = ++last_id;
    add_task(id);
    pthread_mutex_unlock(&tasks_lock);
    return id;
}

JNIEXPORT void JNICALL
Java_com_prilevex_ffmpeg_task_TaskToken__1cancel(JNIEnv *env, jclass clazz, jint id) {
    struct task *t;
    pthread_mutex_lock(&tasks_lock);
    /* An id whose run has ended is no longer listed: nothing to cancel. */
    t = find_task(id);
    if (t != NULL) {
        t->cancelled = 1;
        if (t->pid > 0) {
            kill(t->pid, SIGKILL);
        }
    }
    pthread_mutex_unlock(&tasks_lock);
}

/* A Java String from bytes that may not be valid UTF-8 (new String(bytes, "UTF-8")). */
static jstring new_string(JNIEnv *env, const char *text) {
    jsize len = (jsize) strlen(text);
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, string_class, "<init>", "([BLjava/lang/String;)V");
    jbyteArray bytes = (*env)->NewByteArray(env, len);
    jstring charset = (*env)->NewStringUTF(env, "UTF-8");
    jstring result;
    (*env)->SetByteArrayRegion(env, bytes, 0, len, (const jbyte *) text);
    result = (jstring) (*env)->NewObject(env, string_class, init, bytes, charset);
    (*env)->DeleteLocalRef(env, charset);
    (*env)->DeleteLocalRef(env, bytes);
    (*env)->DeleteLocalRef(env, string_class);
    return result;
}

static void report_error(JNIEnv *env, jobject status_listener, jmethodID on_error, int code,
                         const char *message) {
    jstring jmessage = new_string(env, message);
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    (*env)->CallVoidMethod(env, status_listener, on_error, (jint) code, jmessage);
    (*env)->DeleteLocalRef(env, jmessage);
}

/* Seconds from a status line's "time=HH:MM:SS.xx", or -1 when it has none (or "time=N/A"). */
static int parse_time(const char *line) {
    const char *p = strstr(line, "time=");
    int hours, minutes;
    double seconds;
    if (p == NULL || sscanf(p + 5, "%d:%d:%lf", &hours, &minutes, &seconds) != 3 || hours < 0) {
        return -1;
    }
    return hours * 3600 + minutes * 60 + (int) seconds;
}

/* Appends a line to the last KEPT_LINES lines, dropping the oldest. */
static void keep_line(char lines[KEPT_LINES][LINE_MAX_LEN + 1], int *line_count, const char *line) {
    if (*line_count == KEPT_LINES) {
        memmove(lines[0], lines[1], sizeof(lines[0]) * (KEPT_LINES - 1));
        (*line_count)--;
    }
    strcpy(lines[(*line_count)++], line);
}

JNIEXPORT void JNICALL
Java_com_prilevex_ffmpeg_NativeWrapper_executeFFmpegCommand(JNIEnv *env, jclass clazz, jint task_id,
                                                           jobjectArray command,
                                                           jobject status_listener,
                                                           jobject progress_listener) {
    jclass status_class = (*env)->GetObjectClass(env, status_listener);
    jmethodID on_start = (*env)->GetMethodID(env, status_class, "onStart", "()V");
    jmethodID on_success = (*env)->GetMethodID(env, status_class, "onSuccess", "()V");
    jmethodID on_error = (*env)->GetMethodID(env, status_class, "onError", "(ILjava/lang/String;)V");
    jmethodID on_progress = NULL;
    jsize argc = (*env)->GetArrayLength(env, command);
    char **argv;
    struct task *t;
    int cancelled;
    int pipe_fds[2];
    posix_spawn_file_actions_t actions;
    pid_t pid = 0;
    int spawn_error;
    char lines[KEPT_LINES][LINE_MAX_LEN + 1];
    int line_count = 0;
    char current[LINE_MAX_LEN + 1];
    size_t current_len = 0;
    char buffer[4096];
    siginfo_t info;
    int status;
    int stopped_by_exception = 0;
    jsize i;

    (*env)->DeleteLocalRef(env, status_class);
    if (progress_listener != NULL) {
        jclass progress_class = (*env)->GetObjectClass(env, progress_listener);
        on_progress = (*env)->GetMethodID(env, progress_class, "onProgress", "(I)V");
        (*env)->DeleteLocalRef(env, progress_class);
    }

    pthread_mutex_lock(&tasks_lock);
    t = find_task(task_id);
    if (t == NULL) {
        t = add_task(task_id);
    }
    cancelled = t->cancelled;
    pthread_mutex_unlock(&tasks_lock);
    if (cancelled) {
        pthread_mutex_lock(&tasks_lock);
        remove_task(task_id);
        pthread_mutex_unlock(&tasks_lock);
        report_error(env, status_listener, on_error, CANCEL_CODE, "cancelled");
        return;
    }

    (*env)->CallVoidMethod(env, status_listener, on_start);
    if ((*env)->ExceptionCheck(env)) {
        pthread_mutex_lock(&tasks_lock);
        remove_task(task_id);
        pthread_mutex_unlock(&tasks_lock);
        return;
    }

    /* argv[0] is the command's first element ("ffmpeg"), as a main(argc, argv) would get it. */
    argv = calloc((size_t) argc + 1, sizeof(char *));
    for (i = 0; i < argc; i++) {
        jstring arg = (jstring) (*env)->GetObjectArrayElement(env, command, i);
        const char *chars = (*env)->GetStringUTFChars(env, arg, NULL);
        argv[i] = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, arg, chars);
        (*env)->DeleteLocalRef(env, arg);
    }
    argv[argc] = NULL;

    /* ffmpeg's stdin is /dev/null (it must not read the JVM's), stderr comes to us, stdout is
     * shared with this process. */
    if (pipe2(pipe_fds, O_CLOEXEC) != 0) {
        spawn_error = errno;
    } else {
        posix_spawn_file_actions_init(&actions);
        posix_spawn_file_actions_addopen(&actions, 0, "/dev/null", O_RDONLY, 0);
        posix_spawn_file_actions_adddup2(&actions, pipe_fds[1], 2);

        /* The lock covers the spawn, so a cancel sees either no pid and the cancelled flag, or the pid. */
        pthread_mutex_lock(&tasks_lock);
        t = find_task(task_id);
        if (t->cancelled) {
            spawn_error = 0;
            cancelled = 1;
        } else {
            spawn_error = posix_spawn(&pid, FFMPEG_PATH, &actions, NULL, argv, environ);
            if (spawn_error == 0) {
                t->pid = pid;
            }
        }
        pthread_mutex_unlock(&tasks_lock);
        posix_spawn_file_actions_destroy(&actions);
        close(pipe_fds[1]);
        if (spawn_error != 0 || cancelled) {
            close(pipe_fds[0]);
        }
    }
    for (i = 0; i < argc; i++) {
        free(argv[i]);
    }
    free(argv);

    if (cancelled || spawn_error != 0) {
        pthread_mutex_lock(&tasks_lock);
        remove_task(task_id);
        pthread_mutex_unlock(&tasks_lock);
        if (cancelled) {
            report_error(env, status_listener, on_error, CANCEL_CODE, "cancelled");
        } else {
            char message[256];
            snprintf(message, sizeof(message), "cannot run %s: %s", FFMPEG_PATH, strerror(spawn_error));
            report_error(env, status_listener, on_error, CANNOT_RUN_CODE, message);
        }
        return;
    }

    /* Reads stderr up to its end. Status lines end with '\r', other lines with '\n'. */
    for (;;) {
        ssize_t n = read(pipe_fds[0], buffer, sizeof(buffer));
        ssize_t k;
        if (n < 0 && errno == EINTR) {
            continue;
        }
        if (n <= 0) {
            break;
        }
        for (k = 0; k < n && !stopped_by_exception; k++) {
            char c = buffer[k];
            if (c != '\r' && c != '\n') {
                if (current_len < LINE_MAX_LEN) {
                    current[current_len++] = c;
                }
                continue;
            }
            current[current_len] = '\0';
            if (current_len > 0) {
                int seconds = parse_time(current);
                if (seconds >= 0 && on_progress != NULL) {
                    (*env)->CallVoidMethod(env, progress_listener, on_progress, (jint) seconds);
                    if ((*env)->ExceptionCheck(env)) {
                        stopped_by_exception = 1;
                    }
                }
                if (c == '\n') {
                    keep_line(lines, &line_count, current);
                }
            }
            current_len = 0;
        }
        if (stopped_by_exception) {
            /* A listener threw: end ffmpeg and let the exception reach the Java caller. */
            kill(pid, SIGKILL);
            break;
        }
    }
    close(pipe_fds[0]);
    if (current_len > 0) {
        current[current_len] = '\0';
        keep_line(lines, &line_count, current);
    }

    /* Waits without reaping, so the pid stays valid for a cancel until it is taken out of the list. */
    while (waitid(P_PID, (id_t) pid, &info, WEXITED | WNOWAIT) != 0 && errno == EINTR) {
    }
    pthread_mutex_lock(&tasks_lock);
    t = find_task(task_id);
    cancelled = t->cancelled;
    remove_task(task_id);
    pthread_mutex_unlock(&tasks_lock);
    while (waitpid(pid, &status, 0) < 0 && errno == EINTR) {
    }

    if (stopped_by_exception) {
        return;
    }
    if (WIFEXITED(status) && WEXITSTATUS(status) == 0) {
        (*env)->CallVoidMethod(env, status_listener, on_success);
    } else if (cancelled) {
        report_error(env, status_listener, on_error, CANCEL_CODE, "cancelled");
    } else {
        char message[KEPT_LINES * (LINE_MAX_LEN + 1) + 64];
        int code = WIFEXITED(status) ? WEXITSTATUS(status) : 128 + WTERMSIG(status);
        message[0] = '\0';
        for (i = 0; i < line_count; i++) {
            if (i > 0) {
                strcat(message, "\n");
            }
            strcat(message, lines[i]);
        }
        if (line_count == 0) {
            snprintf(message, sizeof(message), "ffmpeg exited with code %d", code);
        }
        report_error(env, status_listener, on_error, code, message);
    }
}
