/* Stands in for the app's native library (libdevcloudnative.so): Constants.getApiInfo and AP2EngineUtil.getSecretKey/getSalt. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SECRET_FILE "native_secret"
#define VALUE_BYTES 24
#define VALUE_CHARS (VALUE_BYTES * 2)

static pthread_mutex_t secret_lock = PTHREAD_MUTEX_INITIALIZER;

/* The private files directory of the given Context (Context.getFilesDir().getAbsolutePath()). */
static int files_dir(JNIEnv *env, jobject context, char *out, size_t size) {
    if (context == NULL) {
        return 0;
    }
    jclass contextClass = (*env)->GetObjectClass(env, context);
    jmethodID getFilesDir = (*env)->GetMethodID(env, contextClass, "getFilesDir", "()Ljava/io/File;");
    jobject dir = getFilesDir ? (*env)->CallObjectMethod(env, context, getFilesDir) : NULL;
    if (dir == NULL || (*env)->ExceptionCheck(env)) {
        return 0;
    }
    jclass fileClass = (*env)->GetObjectClass(env, dir);
    jmethodID getPath = (*env)->GetMethodID(env, fileClass, "getAbsolutePath", "()Ljava/lang/String;");
    jstring path = (jstring) (*env)->CallObjectMethod(env, dir, getPath);
    if (path == NULL || (*env)->ExceptionCheck(env)) {
        return 0;
    }
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(out, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, path, chars);
    return 1;
}

/* The application context, as the app hands it out (SystemUtil.getApplicationContext()). */
static jobject app_context(JNIEnv *env) {
    jclass util = (*env)->FindClass(env, "com/huawei/it/w3m/core/system/SystemUtil");
    if (util == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jmethodID get = (*env)->GetStaticMethodID(env, util, "getApplicationContext", "()Landroid/content/Context;");
    if (get == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return (*env)->CallStaticObjectMethod(env, util, get);
}

static int random_hex(char *out) {
    unsigned char bytes[VALUE_BYTES];
    FILE *random = fopen("/dev/urandom", "rb");
    if (random == NULL) {
        return 0;
    }
    size_t got = fread(bytes, 1, sizeof(bytes), random);
    fclose(random);
    if (got != sizeof(bytes)) {
        return 0;
    }
    for (int i = 0; i < VALUE_BYTES; i++) {
        sprintf(out + i * 2, "%02x", bytes[i]);
    }
    out[VALUE_CHARS] = '\0';
    return 1;
}

/*
 * Reads the key, the salt and the gateway app key of this install from <files dir>/native_secret,
 * one per line; on the first call they are made at random and written there.
 */
static int load_secret(JNIEnv *env, jobject context, char *key, char *salt, char *apiinfo) {
    char dir[4096];
    char path[4200];
    char tmp[4300];
    int ok = 0;
    if (!files_dir(env, context, dir, sizeof(dir))) {
        return 0;
    }
    snprintf(path, sizeof(path), "%s/%s", dir, SECRET_FILE);
    pthread_mutex_lock(&secret_lock);
    FILE *in = fopen(path, "r");
    if (in != NULL) {
        ok = fscanf(in, "%48s %48s %48s", key, salt, apiinfo) == 3
             && strlen(key) == VALUE_CHARS && strlen(salt) == VALUE_CHARS && strlen(apiinfo) == VALUE_CHARS;
        fclose(in);
    }
    if (!ok && random_hex(key) && random_hex(salt) && random_hex(apiinfo)) {
        snprintf(tmp, sizeof(tmp), "%s.tmp", path);
        FILE *out = fopen(tmp, "w");
        if (out != NULL) {
            ok = fprintf(out, "%s\n%s\n%s\n", key, salt, apiinfo) > 0;
            ok = (fclose(out) == 0) && ok && rename(tmp, path) == 0;
        }
    }
    pthread_mutex_unlock(&secret_lock);
    return ok;
}

JNIEXPORT jstring JNICALL
Java_com_huawei_devcloudmobile_Security_AP2EngineUtil_getSecretKey(JNIEnv *env, jobject self, jobject context, jobject assets) {
    char key[VALUE_CHARS + 1];
    char salt[VALUE_CHARS + 1];
    char apiinfo[VALUE_CHARS + 1];
    if (!load_secret(env, context, key, salt, apiinfo)) {
        return NULL;
    }
    return (*env)->NewStringUTF(env, key);
}

JNIEXPORT jstring JNICALL
Java_com_huawei_devcloudmobile_Security_AP2EngineUtil_getSalt(JNIEnv *env, jobject self) {
    char key[VALUE_CHARS + 1];
    char salt[VALUE_CHARS + 1];
    char apiinfo[VALUE_CHARS + 1];
    if (!load_secret(env, app_context(env), key, salt, apiinfo)) {
        return NULL;
    }
    return (*env)->NewStringUTF(env, salt);
}

/*
 * The gateway app key: the Java system property devcloud.apiinfo; unset, the key of this install
 * (made at random once and kept, as the key and the salt are).
 */
JNIEXPORT jstring JNICALL
Java_com_huawei_devcloudmobile_Constants_Constants_getApiInfo(JNIEnv *env, jclass type) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
                                                      "(Ljava/lang/String;)Ljava/lang/String;");
    jstring property = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
                                                                (*env)->NewStringUTF(env, "devcloud.apiinfo"));
    if (property != NULL) {
        return property;
    }
    char key[VALUE_CHARS + 1];
    char salt[VALUE_CHARS + 1];
    char apiinfo[VALUE_CHARS + 1];
    if (!load_secret(env, app_context(env), key, salt, apiinfo)) {
        return NULL;
    }
    return (*env)->NewStringUTF(env, apiinfo);
}
