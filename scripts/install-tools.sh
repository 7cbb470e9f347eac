#!/bin/sh
# Installs what the build needs from Debian, only if missing:
#   aapt                  -> R.java and the resources apk
#   android-framework-res -> /usr/share/android-framework-res/framework-res.apk (aapt -I)
#   gcc, libc6-dev        -> libGame.so (the engine stand-in in stubs/native)
set -e
need=
command -v aapt >/dev/null 2>&1 || need="$need aapt"
[ -f /usr/share/android-framework-res/framework-res.apk ] || need="$need android-framework-res"
command -v gcc >/dev/null 2>&1 || need="$need gcc libc6-dev"
[ -z "$need" ] && exit 0
SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
echo "install-tools: apt-get install$need"
$SUDO apt-get update -q
DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -q --no-install-recommends $need
