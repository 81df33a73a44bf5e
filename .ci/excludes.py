#!/usr/bin/env python3
"""Rewrites pom.xml's compiler excludes: the first commit's files (and stubs) that do not compile yet.

Compiles every source with javac, drops the files that have errors, and repeats until the rest compiles.
Run from the project root after `mvn -q initialize` (which makes R and unpacks the AARs).
"""
import glob, os, re, subprocess, sys

roots = ['001_com', '002_com', '003_Zalratec', '004_tencent', '005_bugly', '006_plugin', 'stubs']
subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.outputFile=target/cp.txt'], check=True,
               stdout=subprocess.DEVNULL)
# the AARs' own classes, not target/classes: stale classes of excluded files there would hide errors
cp = ':'.join([open('target/cp.txt').read().strip()] + glob.glob('target/aar/*/classes.jar'))
files = [f for r in roots for f in glob.glob(r + '/src/main/java/**/*.java', recursive=True)]
gen = glob.glob('target/generated-sources/r/**/*.java', recursive=True)
bad = {f for f in files if not re.match(r'^[A-Za-z_$][\w$]*\.java$', os.path.basename(f))}
while True:
    open('target/javac-files.txt', 'w').write('\n'.join([f for f in files if f not in bad] + gen))
    p = subprocess.run(['javac', '-d', 'target/excludes-out', '-cp', cp, '-proc:none', '-nowarn', '-Xmaxerrs', '1000000',
                        '-XDshould-stop.ifError=FLOW', '-encoding', 'UTF-8', '-source', '8', '-target', '8',
                        '@target/javac-files.txt'], capture_output=True, text=True)
    errs = {os.path.relpath(m.group(1)) for m in re.finditer(r'^(.*?\.java):\d+: error:', p.stderr, re.M)} - set(gen)
    if not errs:
        if p.returncode:
            sys.exit(p.stderr[-3000:])
        break
    bad |= errs
lines = ''.join('<exclude>%s</exclude>\n' % f.split('/src/main/java/', 1)[1] for f in sorted(bad))
pom = open('pom.xml').read()
pom = re.sub(r'(<!--compiler-excludes-->\n<excludes>\n).*?(</excludes>)', lambda m: m.group(1) + lines + m.group(2), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
print('excluded %d of %d files' % (len(bad), len(files)))
