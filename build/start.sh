#!/bin/bash
# The start: builds, then runs the app in Robolectric from SplashActivity against the server
# stand-in (StartApp). Commands come from standard input; Maven gets none, so it reads none of them.
set -e
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test \
    -Dmdep.outputFile=target/classpath.txt < /dev/null
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED "$@" \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
    org.junit.runner.JUnitCore com.torrivia.nightmodecamera.activity.StartApp
