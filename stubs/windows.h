// Stand-in for Windows' windows.h: the COM types, constants and calls that IdmHelper uses.
#pragma once
#include <cstdint>

typedef int32_t HRESULT;
typedef char16_t OLECHAR;
typedef OLECHAR *BSTR;
typedef unsigned short VARTYPE;

struct GUID {
    uint32_t Data1;
    uint16_t Data2, Data3;
    uint8_t Data4[8];
};
typedef GUID IID, CLSID;

#define STDMETHODCALLTYPE
#define S_OK ((HRESULT)0)
#define SUCCEEDED(hr) ((HRESULT)(hr) >= 0)
#define CLSCTX_LOCAL_SERVER 0x4
enum { VT_EMPTY = 0, VT_BSTR = 8, VT_ARRAY = 0x2000 };

struct SAFEARRAYBOUND {
    unsigned long cElements;
    long lLbound;
};

// An array of BSTR of one or two dimensions.
struct SAFEARRAY {
    unsigned short cDims;
    BSTR *pvData;
    SAFEARRAYBOUND rgsabound[2];
};

struct VARIANT {
    VARTYPE vt;
    union {
        BSTR bstrVal;
        SAFEARRAY *parray;
    };
};

struct IUnknown {
    virtual unsigned long STDMETHODCALLTYPE Release() = 0;
};

HRESULT CoInitialize(void *reserved);
void CoUninitialize();
HRESULT CoCreateInstance(const CLSID &clsid, IUnknown *outer, unsigned long context, const IID &iid, void **object);
BSTR SysAllocStringLen(const OLECHAR *chars, unsigned int length);
void SysFreeString(BSTR bstr);
void VariantInit(VARIANT *variant);
SAFEARRAY *SafeArrayCreate(VARTYPE vt, unsigned int dims, SAFEARRAYBOUND *bounds);
HRESULT SafeArrayPutElement(SAFEARRAY *array, long *indices, void *value);
HRESULT SafeArrayDestroy(SAFEARRAY *array);
