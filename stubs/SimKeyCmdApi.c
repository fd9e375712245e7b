/* Host build of libSimKeyCmdApi, a stand-in for the device's native library: each callX native
   calls the Java method X of the same SimKeyCmd object with the same arguments and returns its result. */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_zf_simkeycmdapi_SimKeyCmd_callopendevice(JNIEnv *env, jobject self, jbyteArray portname, jbyteArray pdevicehandle)
{
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "opendevice", "([B[B)I");
    return (*env)->CallIntMethod(env, self, m, portname, pdevicehandle);
}

JNIEXPORT jint JNICALL Java_com_zf_simkeycmdapi_SimKeyCmd_callclosedevice(JNIEnv *env, jobject self, jbyteArray devicehandle)
{
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "closedevice", "([B)I");
    return (*env)->CallIntMethod(env, self, m, devicehandle);
}

JNIEXPORT jint JNICALL Java_com_zf_simkeycmdapi_SimKeyCmd_callsimkeycommandapi(JNIEnv *env, jobject self, jbyteArray devicehandle, jbyteArray inbuf, jint inbuflen, jbyteArray Outbuf, jintArray outbuflen)
{
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "simkey_command_api", "([B[BI[B[I)I");
    return (*env)->CallIntMethod(env, self, m, devicehandle, inbuf, inbuflen, Outbuf, outbuflen);
}
