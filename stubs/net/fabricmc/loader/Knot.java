// Stand-in for Fabric Loader with Mixin and MixinSquared.
package net.fabricmc.loader;

import com.bawnorton.mixinsquared.api.MixinCanceller;
import com.google.gson.Gson;
import com.llamalad7.mixinextras.injector.wrapoperation.*;

import java.io.*;
import java.lang.invoke.*;
import java.lang.reflect.Method;
import java.util.*;

import org.objectweb.asm.*;
import org.objectweb.asm.tree.*;

import software.bernie.shadowed.eliotlash.mclib.math.IValue;

public class Knot extends ClassLoader {
    final List<Method> handlers = new ArrayList<>();

    Knot() {
        super(Knot.class.getClassLoader());
    }

    public static void main(String[] args) throws Exception {
        Knot loader = new Knot();
        Map mod = loader.json("fabric.mod.json");
        for (String config : (List<String>) mod.get("mixins")) {
            Map mixins = loader.json(config);
            // Only client mixins are loaded here, while Fabric also applies each config's common
            // mixins list.
            for (String name : (List<String>) mixins.get("client")) {
                loader.define(mixins.get("package") + "." + name);
            }
        }
        Class<?> parser = loader.define("software.bernie.geckolib3.core.molang.MolangParser");
        for (String arg : args) {
            if (arg.startsWith("[")) {
                Object value = parser.getMethod("parseSymbolsMolang", List.class).invoke(parser.getConstructor().newInstance(), new Gson().fromJson(arg, List.class));
                System.out.println(value == null ? "no value" : ((IValue) value).get());
            } else {
                boolean cancel = false;
                for (String canceller : (List<String>) ((Map) mod.get("entrypoints")).get("mixinsquared")) {
                    // MixinSquared passes the mixin's target class names, but here the list is
                    // always empty.
                    cancel |= ((MixinCanceller) Class.forName(canceller).getConstructor().newInstance()).shouldCancel(List.of(), arg);
                }
                System.out.println(arg + (cancel ? " cancelled" : " applied"));
            }
        }
    }

    Map json(String resource) {
        return new Gson().fromJson(new InputStreamReader(getResourceAsStream(resource)), Map.class);
    }

    Class<?> define(String name) throws Exception {
        ClassNode node = new ClassNode();
        new ClassReader(getResourceAsStream(name.replace('.', '/') + ".class")).accept(node, 0);
        for (MethodNode method : node.methods) {
            for (Method handler : handlers) {
                WrapOperation wrap = handler.getAnnotation(WrapOperation.class);
                for (AbstractInsnNode insn : method.instructions) {
                    // Unlike Mixin, handlers match any class defined later by method name and call
                    // target alone, without checking the mixin's target class.
                    if (wrap != null && insn instanceof MethodInsnNode call && wrap.method()[0].equals(method.name) && wrap.at()[0].target().equals("L" + call.owner + ";" + call.name + call.desc)) {
                        int operation = Type.getArgumentCount(call.desc) + 1;
                        for (int i = operation + 1; i < handler.getParameterCount(); i++) {
                            method.instructions.insertBefore(call, new VarInsnNode(Opcodes.ALOAD, i - operation));
                        }
                        method.instructions.set(call, new InvokeDynamicInsnNode(handler.getName(), Type.getMethodDescriptor(handler).replace(Type.getDescriptor(Operation.class), ""),
                            new Handle(Opcodes.H_INVOKESTATIC, "net/fabricmc/loader/Knot", "bootstrap", MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, Class.class, MethodHandle.class).toMethodDescriptorString(), false),
                            Type.getType(handler.getDeclaringClass()), new Handle(Opcodes.H_INVOKEVIRTUAL, call.owner, call.name, call.desc, false)));
                    }
                }
            }
        }
        handlers.addAll(List.of(Class.forName(name).getDeclaredMethods()));
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        byte[] bytes = writer.toByteArray();
        return defineClass(name, bytes, 0, bytes.length);
    }

    public static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type, Class<?> mixin, MethodHandle original) throws Exception {
        int count = original.type().parameterCount();
        MethodHandle handler = MethodHandles.privateLookupIn(mixin, lookup).findVirtual(mixin, name, type.insertParameterTypes(count, Operation.class));
        Object operation = MethodHandleProxies.asInterfaceInstance(Operation.class, original.asSpreader(Object[].class, count));
        // Handlers run on a new mixin instance rather than being merged into the target class as
        // Mixin does.
        return new ConstantCallSite(MethodHandles.insertArguments(handler.bindTo(mixin.getConstructor().newInstance()), count, operation));
    }
}
