#!/bin/sh
# Starts a module's extension in the example host (see README.md); calls come one a line on
# standard input:  ./run.sh 005_vibration < calls.txt
set -e
cd "$(dirname "$0")"
case "$1" in
  001_application)   extension=com.elsarix.extension.application.ApplicationExtension ;;
  002_bluetoothle)   extension=com.elsarix.extension.bluetoothle.BluetoothLEExtension ;;
  003_camera)        extension=com.elsarix.extension.camera.CameraExtension ;;
  004_notifications) extension=com.elsarix.extension.notifications.NotificationsExtension ;;
  005_vibration)     extension=com.elsarix.extension.vibration.VibrationExtension ;;
  *) echo "usage: $0 <module folder> < calls.txt" >&2; exit 2 ;;
esac
mvn -q -B -Dstyle.color=never install -DskipTests < /dev/null >&2
cd "$1"
exec mvn -q -B -Dstyle.color=never exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.elsarix.host.ExampleHost \
  -Dexec.args="$extension" -Drobolectric.usePreinstrumentedJars=false
