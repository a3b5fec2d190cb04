// Stand-in for Windows' COM calls and for IDM itself, which this system lacks. The stand-in IDM writes each
// link it receives as a line of tab-separated fields to the file IDM_DOWNLOAD_LIST names, else to standard output.
#include <windows.h>
#include "IDManTypeInfo.h"
#include <codecvt>
#include <cstdio>
#include <cstdlib>
#include <cstring>
#include <locale>
#include <string>

static const HRESULT E_INVALIDARG = (HRESULT)0x80070057;
static const HRESULT REGDB_E_CLASSNOTREG = (HRESULT)0x80040154;

HRESULT CoInitialize(void *) { return S_OK; }

void CoUninitialize() {}

BSTR SysAllocStringLen(const OLECHAR *chars, unsigned int length) {
    BSTR bstr = new OLECHAR[length + 1];
    std::char_traits<OLECHAR>::copy(bstr, chars, length);
    bstr[length] = 0;
    return bstr;
}

void SysFreeString(BSTR bstr) { delete[] bstr; }

void VariantInit(VARIANT *variant) { variant->vt = VT_EMPTY; }

static unsigned long size(SAFEARRAY *array) {
    unsigned long size = 1;
    for (unsigned int d = 0; d < array->cDims; d++) size *= array->rgsabound[d].cElements;
    return size;
}

SAFEARRAY *SafeArrayCreate(VARTYPE, unsigned int dims, SAFEARRAYBOUND *bounds) {
    SAFEARRAY *array = new SAFEARRAY{(unsigned short)dims, NULL, {}};
    for (unsigned int d = 0; d < dims; d++) array->rgsabound[d] = bounds[d];
    array->pvData = new BSTR[size(array)]();
    return array;
}

// The first index varies fastest, as in COM.
static BSTR &element(SAFEARRAY *array, long *indices) {
    unsigned long offset = 0;
    for (unsigned int d = array->cDims; d-- > 0;)
        offset = offset * array->rgsabound[d].cElements + (indices[d] - array->rgsabound[d].lLbound);
    return array->pvData[offset];
}

HRESULT SafeArrayPutElement(SAFEARRAY *array, long *indices, void *value) {
    BSTR &slot = element(array, indices);
    SysFreeString(slot);
    slot = value ? SysAllocStringLen((BSTR)value, std::char_traits<OLECHAR>::length((BSTR)value)) : NULL;
    return S_OK;
}

HRESULT SafeArrayDestroy(SAFEARRAY *array) {
    for (unsigned long i = 0; i < size(array); i++) SysFreeString(array->pvData[i]);
    delete[] array->pvData;
    delete array;
    return S_OK;
}

static std::string field(BSTR text) {
    return text ? std::wstring_convert<std::codecvt_utf8_utf16<char16_t>, char16_t>().to_bytes(text) : "";
}

static HRESULT receive(const std::string &lines) {
    const char *path = getenv("IDM_DOWNLOAD_LIST");
    FILE *out = path ? fopen(path, "a") : stdout;
    fputs(lines.c_str(), out);
    fflush(out);
    if (path) fclose(out);
    return S_OK;
}

struct Idm final : ICIDMLinkTransmitter2 {
    unsigned long STDMETHODCALLTYPE Release() override {
        delete this;
        return 0;
    }

    HRESULT STDMETHODCALLTYPE SendLinkToIDM(BSTR url, BSTR referer, BSTR cookies, BSTR data, BSTR user,
            BSTR password, BSTR localPath, BSTR localFileName, long lFlags) override {
        VARIANT empty;
        VariantInit(&empty);
        return SendLinkToIDM2(url, referer, cookies, data, user, password, localPath, localFileName, lFlags,
            empty, empty);
    }

    HRESULT STDMETHODCALLTYPE SendLinkToIDM2(BSTR url, BSTR referer, BSTR cookies, BSTR data, BSTR user,
            BSTR password, BSTR localPath, BSTR localFileName, long lFlags, VARIANT reserved1, VARIANT) override {
        if (url == NULL || *url == 0) return E_INVALIDARG;
        std::string line;
        for (BSTR text : {url, referer, cookies, data, user, password, localPath, localFileName})
            line += field(text) + '\t';
        line += std::to_string(lFlags) + '\t' + field(reserved1.vt == VT_BSTR ? reserved1.bstrVal : NULL);
        return receive(line + '\n');
    }

    HRESULT STDMETHODCALLTYPE SendLinksArray(BSTR location, VARIANT *pLinksArray) override {
        SAFEARRAY *links = pLinksArray->parray;
        std::string lines;
        for (long i = 0; i < (long)links->rgsabound[0].cElements; i++) {
            long url[] = {i, 0}, cookie[] = {i, 1}, desc[] = {i, 2}, agent[] = {i, 3};
            if (field(element(links, url)).empty()) return E_INVALIDARG;
            lines += field(element(links, url)) + '\t' + field(location) + '\t' + field(element(links, cookie)) +
                '\t' + field(element(links, desc)) + '\t' + field(element(links, agent)) + '\n';
        }
        return receive(lines);
    }
};

HRESULT CoCreateInstance(const CLSID &clsid, IUnknown *, unsigned long, const IID &iid, void **object) {
    *object = NULL;
    if (memcmp(&clsid, &CLSID_CIDMLinkTransmitter, sizeof(GUID)) || memcmp(&iid, &IID_ICIDMLinkTransmitter2, sizeof(GUID)))
        return REGDB_E_CLASSNOTREG;
    *object = static_cast<ICIDMLinkTransmitter2 *>(new Idm);
    return S_OK;
}
