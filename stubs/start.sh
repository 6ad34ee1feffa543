#!/bin/sh
# The start command: builds 五邑通, then opens it under Robolectric at WelcomeActivity against the
# stand-in ticket office (started on 127.0.0.1). Reads tap/type/item/back/quit from standard input.
cd "$(dirname "$0")/.." || exit 1
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test </dev/null >&2 || exit 1
exec java -Drobolectric.usePreinstrumentedJars=false -Dfile.encoding=UTF-8 \
	-cp "target/test-classes:target/classes:$(cat target/cp.txt):target/monitor/classes.jar" host.Start
