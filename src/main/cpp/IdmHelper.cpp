#include <jni.h>
#include <windows.h>
#include "IDManTypeInfo.h"

static BSTR toBstr(JNIEnv *env, jstring text) {
    if (text == NULL) return NULL;
    const jchar *chars = env->GetStringChars(text, NULL);
    BSTR bstr = SysAllocStringLen((const OLECHAR *)chars, env->GetStringLength(text));
    env->ReleaseStringChars(text, chars);
    return bstr;
}

static BSTR elementBstr(JNIEnv *env, jobjectArray array, jsize index) {
    jstring text = (jstring)env->GetObjectArrayElement(array, index);
    BSTR bstr = toBstr(env, text);
    env->DeleteLocalRef(text);
    return bstr;
}

// Starts COM, hands IDM's link transmitter to send, and returns its HRESULT (or CoCreateInstance's).
template <typename Send>
static HRESULT withIdm(Send send) {
    HRESULT init = CoInitialize(NULL);
    ICIDMLinkTransmitter2 *idm = NULL;
    HRESULT hr = CoCreateInstance(CLSID_CIDMLinkTransmitter, NULL, CLSCTX_LOCAL_SERVER,
        IID_ICIDMLinkTransmitter2, (void **)&idm);
    if (SUCCEEDED(hr)) {
        hr = send(idm);
        idm->Release();
    }
    if (SUCCEEDED(init)) CoUninitialize();
    return hr;
}

extern "C" JNIEXPORT jint JNICALL Java_IdmHelper_sendLinkToIDM(JNIEnv *env, jobject, jstring href,
        jstring referer, jstring cookie, jstring postData, jstring username, jstring password,
        jstring localPath, jstring localFileName, jint flag, jstring userAgent) {
    jstring texts[] = {href, referer, cookie, postData, username, password, localPath, localFileName};
    BSTR b[8];
    for (int i = 0; i < 8; i++) b[i] = toBstr(env, texts[i]);
    VARIANT agent, empty;
    VariantInit(&agent);
    VariantInit(&empty);
    agent.bstrVal = toBstr(env, userAgent);
    if (agent.bstrVal != NULL) agent.vt = VT_BSTR;
    HRESULT hr = withIdm([&](ICIDMLinkTransmitter2 *idm) {
        return idm->SendLinkToIDM2(b[0], b[1], b[2], b[3], b[4], b[5], b[6], b[7], flag, agent, empty);
    });
    for (BSTR bstr : b) SysFreeString(bstr);
    SysFreeString(agent.bstrVal);
    return hr;
}

extern "C" JNIEXPORT jint JNICALL Java_IdmHelper_sendLinkArrayToIDM(JNIEnv *env, jobject, jobjectArray hrefArray,
        jobjectArray cookieArray, jobjectArray descArray, jstring referer, jstring userAgent) {
    jsize count = env->GetArrayLength(hrefArray);
    // count rows of: URL, cookie, description, and the user agent on the first row only
    SAFEARRAYBOUND bounds[] = {{(unsigned long)count, 0}, {4, 0}};
    SAFEARRAY *links = SafeArrayCreate(VT_BSTR, 2, bounds);
    jobjectArray columns[] = {hrefArray, cookieArray, descArray};
    for (long i = 0; i < count; i++) {
        for (long j = 0; j < 4; j++) {
            BSTR text = j < 3 ? elementBstr(env, columns[j], i) : i == 0 ? toBstr(env, userAgent) : NULL;
            long index[] = {i, j};
            SafeArrayPutElement(links, index, text);
            SysFreeString(text);
        }
    }
    VARIANT array;
    VariantInit(&array);
    array.vt = VT_ARRAY | VT_BSTR;
    array.parray = links;
    BSTR location = toBstr(env, referer);
    HRESULT hr = withIdm([&](ICIDMLinkTransmitter2 *idm) { return idm->SendLinksArray(location, &array); });
    SysFreeString(location);
    SafeArrayDestroy(links);
    return hr;
}
