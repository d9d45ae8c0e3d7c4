/*
 * Stand-in for the image-evaluation library (libimeval / libimeval-v7a) that
 * com.obbelix.bangbang.common.ImEvalIF loads. The real library can't be had.
 * This one judges every picture clear and gives no compression or scaling advice:
 * result 0; slots: not timed out, no OCR time, no JPEG quality advice (the caller
 * then keeps 100), image quality 0 (clear), category 0, scale 100 (1.0), text height 0.
 */
#include <jni.h>

JNIEXPORT jint JNICALL
Java_com_obbelix_bangbang_common_ImEvalIF_fun_1372e20cf5ece410586813e19f8d97d21(
        JNIEnv *env, jobject self, jobject bitmap, jintArray info)
{
    jint values[7] = {0, 0, 0, 0, 0, 100, 0};
    (void) self;
    if (bitmap == NULL || info == NULL || (*env)->GetArrayLength(env, info) < 7) {
        return -1;
    }
    (*env)->SetIntArrayRegion(env, info, 0, 7, values);
    return 0;
}
