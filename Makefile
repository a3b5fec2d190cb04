SRC = src/main/cpp/IdmHelper.cpp
WINDOWS = -shared -static -O2 -iquote stubs -Istubs/win32 -I$(JAVA_HOME)/include $(SRC) -lole32 -loleaut32 -o

all: target/classes/lib/IdmHelper_x86_64.dll target/classes/lib/IdmHelper_x86.dll target/native/libIdmHelper_x86_64.so

target/classes/lib/IdmHelper_x86_64.dll: $(SRC) stubs/IDManTypeInfo.h stubs/win32/jni_md.h
	mkdir -p $(@D)
	x86_64-w64-mingw32-g++ $(WINDOWS) $@

target/classes/lib/IdmHelper_x86.dll: $(SRC) stubs/IDManTypeInfo.h stubs/win32/jni_md.h
	mkdir -p $(@D)
	i686-w64-mingw32-g++ -Wl,--kill-at $(WINDOWS) $@

target/native/libIdmHelper_x86_64.so: $(SRC) stubs/IDManTypeInfo.h stubs/windows.h stubs/idman.cpp
	mkdir -p $(@D)
	g++ -shared -fPIC -O2 -Istubs -I$(JAVA_HOME)/include -I$(JAVA_HOME)/include/linux $(SRC) stubs/idman.cpp -o $@
