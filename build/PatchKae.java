// Single-file program run by the build (antrun): makes the kotlin-android-extensions compiler plugin (synthetic views)
// load under kotlin-maven-plugin. The published jar is built for kotlin-compiler-embeddable, so its references to
// org/jetbrains/kotlin/com/intellij/ are relocated to com/intellij/ (the unshaded compiler the Maven plugin runs), and
// AndroidComponentRegistrar$Companion.reportRemovedError, which fails every compile from 1.8.0 on, is made to return.
// Usage: java -cp asm.jar:asm-commons.jar PatchKae.java <in.jar> <out.jar>
import java.io.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

public class PatchKae {
    public static void main(String[] args) throws Exception {
        Remapper remapper = new Remapper() {
            @Override public String map(String name) {
                return name.startsWith("org/jetbrains/kotlin/com/intellij/") ? name.substring("org/jetbrains/kotlin/".length()) : name;
            }
            @Override public Object mapValue(Object value) {
                if (value instanceof String s && s.startsWith("org.jetbrains.kotlin.com.intellij.")) return s.substring("org.jetbrains.kotlin.".length());
                return super.mapValue(value);
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                byte[] data = in.readAllBytes();
                String name = e.getName();
                if (name.endsWith(".class")) {
                    ClassReader cr = new ClassReader(data);
                    ClassWriter cw = new ClassWriter(0);
                    ClassVisitor cv = new ClassRemapper(cw, remapper);
                    if (name.equals("org/jetbrains/kotlin/android/synthetic/AndroidComponentRegistrar$Companion.class")) {
                        cv = new ClassVisitor(Opcodes.ASM9, cv) {
                            @Override public MethodVisitor visitMethod(int acc, String n, String d, String s, String[] ex) {
                                MethodVisitor mv = super.visitMethod(acc, n, d, s, ex);
                                if (!n.equals("reportRemovedError")) return mv;
                                mv.visitCode();
                                mv.visitInsn(Opcodes.RETURN);
                                mv.visitMaxs(0, 2);
                                mv.visitEnd();
                                return null;
                            }
                        };
                    }
                    cr.accept(cv, 0);
                    data = cw.toByteArray();
                } else if (name.startsWith("META-INF/services/")) {
                    data = new String(data, "UTF-8").replace("org.jetbrains.kotlin.com.intellij.", "com.intellij.").getBytes("UTF-8");
                }
                out.putNextEntry(new ZipEntry(name));
                out.write(data);
                out.closeEntry();
            }
        }
    }
}
