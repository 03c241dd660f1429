/*
 * JNI replacement for the vendor library stxothersensors-lib (not available): opens a serial
 * device (a tty or a pty) in raw mode at the given baud rate and hands its descriptor to
 * com.bratania.stxothersensors.serialport.SerialPort as a java.io.FileDescriptor.
 * The system property cube.dev.dir, when set, stands in for the device folder /dev; a device
 * that is a Unix-domain socket there (a test's stand-in for the device) is connected to instead.
 */
#include <jni.h>
#include <fcntl.h>
#include <termios.h>
#include <unistd.h>
#include <stdio.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <sys/un.h>

static speed_t to_speed(jint baud) {
    switch (baud) {
        case 1200: return B1200;
        case 2400: return B2400;
        case 4800: return B4800;
        case 9600: return B9600;
        case 19200: return B19200;
        case 38400: return B38400;
        case 57600: return B57600;
        case 115200: return B115200;
        case 230400: return B230400;
        case 460800: return B460800;
        case 921600: return B921600;
        default: return 0;
    }
}

JNIEXPORT jobject JNICALL Java_com_bratania_stxothersensors_serialport_NativeLib_1EntryPts_1SerialPort_open(
        JNIEnv *env, jclass cls, jstring path, jint baudrate, jint flags) {
    speed_t speed = to_speed(baudrate);
    if (speed == 0 || path == NULL) return NULL;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    char dev[4096];
    struct sockaddr_un addr = {AF_UNIX};
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jstring dir = (*env)->CallStaticObjectMethod(env, sys, (*env)->GetStaticMethodID(env, sys, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;"), (*env)->NewStringUTF(env, "cube.dev.dir"));
    const char *d = dir == NULL ? "/dev" : (*env)->GetStringUTFChars(env, dir, NULL);
    if (strncmp(p, "/dev/", 5) == 0) snprintf(dev, sizeof dev, "%s/%s", d, p + 5);
    else snprintf(dev, sizeof dev, "%s", p);
    if (dir != NULL) (*env)->ReleaseStringUTFChars(env, dir, d);
    (*env)->ReleaseStringUTFChars(env, path, p);
    struct stat st;
    int fd;
    if (stat(dev, &st) == 0 && S_ISSOCK(st.st_mode)) {
        snprintf(addr.sun_path, sizeof addr.sun_path, "%s", dev);
        fd = socket(AF_UNIX, SOCK_STREAM, 0);
        if (fd >= 0 && connect(fd, (struct sockaddr *) &addr, sizeof addr) != 0) { close(fd); fd = -1; }
    } else {
        fd = open(dev, O_RDWR | O_NOCTTY | flags);
    }
    if (fd < 0) return NULL;
    struct termios cfg;
    if (tcgetattr(fd, &cfg) == 0) {
        cfmakeraw(&cfg);
        cfsetispeed(&cfg, speed);
        cfsetospeed(&cfg, speed);
        tcsetattr(fd, TCSANOW, &cfg);
    }
    jclass fdClass = (*env)->FindClass(env, "java/io/FileDescriptor");
    jmethodID ctor = (*env)->GetMethodID(env, fdClass, "<init>", "()V");
    jfieldID fdField = (*env)->GetFieldID(env, fdClass, "fd", "I");
    jobject result = (*env)->NewObject(env, fdClass, ctor);
    (*env)->SetIntField(env, result, fdField, fd);
    return result;
}

JNIEXPORT void JNICALL Java_com_bratania_stxothersensors_serialport_NativeLib_1EntryPts_1SerialPort_close(
        JNIEnv *env, jclass cls, jobject descriptor) {
    if (descriptor == NULL) return;
    jclass fdClass = (*env)->FindClass(env, "java/io/FileDescriptor");
    jfieldID fdField = (*env)->GetFieldID(env, fdClass, "fd", "I");
    int fd = (*env)->GetIntField(env, descriptor, fdField);
    if (fd >= 0) close(fd);
    (*env)->SetIntField(env, descriptor, fdField, -1);
}
