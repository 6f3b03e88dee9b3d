// Stand-in for the Mixin runtime. Nothing is woven: each stand-in target method calls atHead or
// atReturn, and the handlers of the mixins that a mixin config lists run there, as Mixin would run
// them: @ModifyVariable at HEAD (argsOnly) and @Inject at RETURN with a CallbackInfoReturnable.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class Mixins {
    private record Handler(Object mixin, Method method) {
    }

    private static final Map<String, List<Handler>> AT_HEAD = new ConcurrentHashMap<>();
    private static final Map<String, List<Handler>> AT_RETURN = new ConcurrentHashMap<>();

    private Mixins() {
    }

    /** Applies every mixin that the config on the class path lists under "mixins" and "client". */
    public static void apply(String configResource, ClassLoader loader) throws Exception {
        JsonObject config = readJson(loader, configResource);
        String pkg = config.get("package").getAsString();
        for (String side : new String[]{"mixins", "client"}) {
            if (!config.has(side)) continue;
            for (JsonElement name : config.getAsJsonArray(side)) {
                Class<?> mixin = Class.forName(pkg + "." + name.getAsString(), true, loader);
                String target = target(mixin);
                Object instance = instantiate(mixin);
                for (Method method : mixin.getDeclaredMethods()) {
                    ModifyVariable modifyVariable = method.getAnnotation(ModifyVariable.class);
                    Inject inject = method.getAnnotation(Inject.class);
                    if (modifyVariable != null) register(AT_HEAD, "HEAD", modifyVariable.at().value(), target, modifyVariable.method(), instance, method);
                    if (inject != null) register(AT_RETURN, "RETURN", inject.at()[0].value(), target, inject.method(), instance, method);
                }
            }
        }
    }

    /**
     * Runs the @ModifyVariable handlers of the target method at its head. Each handler takes the
     * argument of its own type, then the leading arguments, and gives the value that replaces it.
     */
    public static Object[] atHead(Class<?> target, String method, Object... args) {
        Class<?>[] types = Arrays.stream(target.getDeclaredMethods()).filter(m -> m.getName().equals(method)).findFirst().orElseThrow().getParameterTypes();
        for (Handler handler : AT_HEAD.getOrDefault(target.getName() + "." + method, List.of())) {
            Class<?>[] params = handler.method().getParameterTypes();
            int index = Arrays.asList(types).indexOf(params[0]);
            Object[] call = new Object[params.length];
            call[0] = args[index];
            System.arraycopy(args, 0, call, 1, params.length - 1);
            args[index] = invoke(handler, call);
        }
        return args;
    }

    /** Runs the @Inject handlers at the target method's return; a handler may set the value returned. */
    @SuppressWarnings("unchecked")
    public static <R> R atReturn(Class<?> target, String method, R value, Object... args) {
        for (Handler handler : AT_RETURN.getOrDefault(target.getName() + "." + method, List.of())) {
            CallbackInfoReturnable<R> callback = new CallbackInfoReturnable<>(method, true, value);
            Object[] call = Arrays.copyOf(args, args.length + 1);
            call[args.length] = callback;
            invoke(handler, call);
            value = callback.getReturnValue();
        }
        return value;
    }

    private static void register(Map<String, List<Handler>> hooks, String supported, String at, String target, String[] methods, Object mixin, Method method) {
        if (!supported.equals(at)) throw new IllegalStateException("The stand-in runs " + method.getName() + " only at " + supported + ", not " + at);
        method.setAccessible(true);
        for (String name : methods) hooks.computeIfAbsent(target + "." + name, key -> new CopyOnWriteArrayList<>()).add(new Handler(mixin, method));
    }

    private static Object invoke(Handler handler, Object[] args) {
        try {
            return handler.method().invoke(handler.mixin(), args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** @Mixin is kept in the class file only, so its target is read with ASM. */
    private static String target(Class<?> mixin) throws Exception {
        ClassNode node = new ClassNode();
        try (InputStream in = mixin.getClassLoader().getResourceAsStream(Type.getInternalName(mixin) + ".class")) {
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        }
        for (AnnotationNode annotation : node.invisibleAnnotations) {
            if (annotation.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")) {
                List<?> targets = (List<?>) annotation.values.get(annotation.values.indexOf("value") + 1);
                return ((Type) targets.get(0)).getClassName();
            }
        }
        throw new IllegalStateException(mixin + " has no @Mixin");
    }

    /** A mixin class is abstract: its handlers run on an instance of a trivial subclass made with ASM. */
    private static Object instantiate(Class<?> mixin) throws Exception {
        String parent = Type.getInternalName(mixin);
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        writer.visit(Opcodes.V21, Opcodes.ACC_PUBLIC, parent + "$StandIn", null, parent, null);
        MethodVisitor init = writer.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
        init.visitCode();
        init.visitVarInsn(Opcodes.ALOAD, 0);
        init.visitMethodInsn(Opcodes.INVOKESPECIAL, parent, "<init>", "()V", false);
        init.visitInsn(Opcodes.RETURN);
        init.visitMaxs(0, 0);
        init.visitEnd();
        writer.visitEnd();
        Class<?> subclass = MethodHandles.privateLookupIn(mixin, MethodHandles.lookup()).defineClass(writer.toByteArray());
        return subclass.getDeclaredConstructor().newInstance();
    }

    static JsonObject readJson(ClassLoader loader, String resource) throws Exception {
        try (InputStream in = loader.getResourceAsStream(resource)) {
            if (in == null) throw new IllegalStateException(resource + " is not on the class path");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
