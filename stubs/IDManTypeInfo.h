// Stand-in for the IDM SDK's IDManTypeInfo.h: IDM's link transmitter COM interfaces, in IDM's vtable order.
#pragma once
#include <windows.h>

struct ICIDMLinkTransmitter : IUnknown {
    virtual HRESULT STDMETHODCALLTYPE SendLinkToIDM(BSTR url, BSTR referer, BSTR cookies, BSTR data, BSTR user,
        BSTR password, BSTR localPath, BSTR localFileName, long lFlags) = 0;
};

struct ICIDMLinkTransmitter2 : ICIDMLinkTransmitter {
    virtual HRESULT STDMETHODCALLTYPE SendLinkToIDM2(BSTR url, BSTR referer, BSTR cookies, BSTR data, BSTR user,
        BSTR password, BSTR localPath, BSTR localFileName, long lFlags, VARIANT reserved1, VARIANT reserved2) = 0;
    virtual HRESULT STDMETHODCALLTYPE SendLinksArray(BSTR location, VARIANT *pLinksArray) = 0;
};

const CLSID CLSID_CIDMLinkTransmitter = {0xAC746233, 0xE9D3, 0x49CD, {0x86, 0x2F, 0x06, 0x8F, 0x7B, 0x7C, 0xCC, 0xA4}};
const IID IID_ICIDMLinkTransmitter2 = {0x94D09862, 0x1875, 0x4FC9, {0xB4, 0x34, 0x91, 0xCF, 0x25, 0xC8, 0x40, 0xA1}};
