/* Stand-in for the app's native library "native-lib" (not available here): returns the text of a
   local settings file (env MEMBERSAPP_SETTINGS, else DEFAULT_SETTINGS) or NULL if it cannot be read. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

#ifndef DEFAULT_SETTINGS
#define DEFAULT_SETTINGS "stubs/native-lib/settings.json"
#endif

static char *read_all(const char *path) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) return NULL;
    char *buf = NULL;
    long n;
    if (fseek(f, 0, SEEK_END) == 0 && (n = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0
            && (buf = malloc((size_t) n + 1)) != NULL) {
        if (fread(buf, 1, (size_t) n, f) == (size_t) n) {
            buf[n] = '\0';
        } else {
            free(buf);
            buf = NULL;
        }
    }
    fclose(f);
    return buf;
}

JNIEXPORT jstring JNICALL
Java_com_garnenix_membersapp_SplashActivity_stringFromJNI(JNIEnv *env, jobject thiz) {
    (void) thiz;
    const char *path = getenv("MEMBERSAPP_SETTINGS");
    if (path == NULL || path[0] == '\0') path = DEFAULT_SETTINGS;
    char *text = read_all(path);
    if (text == NULL) {
        fprintf(stderr, "native-lib: cannot read settings file %s\n", path);
        return NULL;
    }
    jstring s = (*env)->NewStringUTF(env, text);
    free(text);
    return s;
}
