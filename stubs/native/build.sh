#!/bin/sh
# Builds the stand-ins for the maker's four native libraries (see README, "Stand-ins").
# Every native symbol lives in libstream-jni.so, which each class that declares natives loads;
# libcoder.so, libxmlsqlconvert.so and libjpeg-jni.so only need to exist and load.
# Usage: build.sh <output folder>
set -e
out=$1
here=$(dirname "$0")
java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
cflags="-shared -fPIC -O2 -I$java_home/include -I$java_home/include/linux"
sources=$(ls "$here"/*.c 2>/dev/null || true)
if [ -n "$sources" ]; then
  gcc $cflags -o "$out/libstream-jni.so" $sources -lsqlite3 -lpthread -lm
else
  echo 'static int unused;' | gcc $cflags -x c -o "$out/libstream-jni.so" -
fi
for lib in coder xmlsqlconvert jpeg-jni; do
  echo 'static int unused;' | gcc $cflags -x c -o "$out/lib$lib.so" -
done
