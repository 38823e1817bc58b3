// Stand-in for the Mixin runtime: a target method of a stand-in first calls the HEAD injectors of the mod's mixins that name its class.
package standin;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MixinHooks {
    private record Applied(Class<?> mixin, List<String> targets) {
    }

    private static final List<Applied> MIXINS = new CopyOnWriteArrayList<>();
    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    private MixinHooks() {
    }

    /** Applies a mixin class: its @Mixin targets are read from the class file (the annotation is not visible at run time). */
    public static void apply(Class<?> mixin) {
        if (MIXINS.stream().noneMatch(a -> a.mixin() == mixin)) {
            MIXINS.add(new Applied(mixin, readTargets(mixin)));
        }
    }

    public static void clear() {
        MIXINS.clear();
        INSTANCES.clear();
    }

    private static List<String> readTargets(Class<?> mixin) {
        List<String> targets = new ArrayList<>();
        String resource = "/" + mixin.getName().replace('.', '/') + ".class";
        try (InputStream in = mixin.getResourceAsStream(resource)) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (!"Lorg/spongepowered/asm/mixin/Mixin;".equals(descriptor)) {
                        return null;
                    }
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            return "value".equals(name) ? this : null;
                        }

                        @Override
                        public void visit(String name, Object value) {
                            if (value instanceof Type type) {
                                targets.add(type.getClassName());
                            }
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read mixin " + mixin.getName(), e);
        }
        return targets;
    }

    /** Runs the HEAD injectors for a void target method; the result tells whether one cancelled it. */
    public static CallbackInfo head(Class<?> target, String method, Object... args) {
        CallbackInfo ci = new CallbackInfo(method, true);
        run(target, method, ci, args);
        return ci;
    }

    /** Runs the HEAD injectors for a target method with a return value; a cancel carries the value to return. */
    public static <R> CallbackInfoReturnable<R> headReturnable(Class<?> target, String method, Object... args) {
        CallbackInfoReturnable<R> cir = new CallbackInfoReturnable<>(method, true);
        run(target, method, cir, args);
        return cir;
    }

    private static void run(Class<?> target, String method, CallbackInfo ci, Object[] args) {
        for (Applied applied : MIXINS) {
            if (!applied.targets().contains(target.getName())) {
                continue;
            }
            for (Method handler : applied.mixin().getDeclaredMethods()) {
                Inject inject = handler.getAnnotation(Inject.class);
                if (inject == null || !Arrays.asList(inject.method()).contains(method)
                        || Arrays.stream(inject.at()).noneMatch(at -> "HEAD".equals(at.value()))) {
                    continue;
                }
                Object[] full = Arrays.copyOf(args, args.length + 1);
                full[args.length] = ci;
                try {
                    handler.setAccessible(true);
                    // Instance handlers run on one lazily built object per mixin class, not on the
                    // target object as in real Mixin, which merges handlers into the target class.
                    // A handler's fields and `this` here do not refer to the target.
                    Object self = Modifier.isStatic(handler.getModifiers()) ? null : instance(applied.mixin());
                    handler.invoke(self, full);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException runtime) {
                        throw runtime;
                    }
                    throw new IllegalStateException(e.getCause());
                }
                if (ci.isCancelled()) {
                    return;
                }
            }
        }
    }

    private static Object instance(Class<?> mixin) {
        return INSTANCES.computeIfAbsent(mixin, type -> {
            try {
                var constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create mixin " + type.getName(), e);
            }
        });
    }
}
