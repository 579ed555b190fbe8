/*
 * Part of the simulator stand-in: rewrites the native methods of application classes into calls to
 * the engine, as the simulator does for the device's natives.
 */
package com.fenreren.hil;

import java.lang.instrument.ClassFileTransformer;
import java.security.ProtectionDomain;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * Gives each static native method of a class from the application class path a body that boxes its
 * arguments, calls {@link Simulator#call(String, String, String, Object[])} and unboxes the result.
 */
final class NativeRewriter implements ClassFileTransformer {

	private static final String SIMULATOR = Type.getInternalName(Simulator.class);

	NativeRewriter() {
		// Load what a rewrite uses now, before any class needs it: rewrite a class with natives.
		try (java.io.InputStream in = ClassLoader.getSystemResourceAsStream("java/lang/System.class")) {
			rewrite(in.readAllBytes());
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined, ProtectionDomain domain, byte[] bytes) {
		if (loader == null || loader == ClassLoader.getPlatformClassLoader() || className == null
				|| className.startsWith("org/objectweb/asm/") || className.startsWith("com/fenreren/hil/")) {
			return null;
		}
		return rewrite(bytes);
	}

	private static byte[] rewrite(byte[] bytes) {
		try {
			ClassReader reader = new ClassReader(bytes);
			ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
			boolean[] changed = { false };
			reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
				private String owner;

				@Override
				public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
					this.owner = name;
					super.visit(version, access, name, signature, superName, interfaces);
				}

				@Override
				public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
					if ((access & Opcodes.ACC_NATIVE) == 0 || (access & Opcodes.ACC_STATIC) == 0) {
						return super.visitMethod(access, name, descriptor, signature, exceptions);
					}
					changed[0] = true;
					MethodVisitor mv = super.visitMethod(access & ~Opcodes.ACC_NATIVE, name, descriptor, signature, exceptions);
					body(mv, this.owner, name, descriptor);
					return null;
				}
			}, 0);
			return changed[0] ? writer.toByteArray() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static void body(MethodVisitor mv, String owner, String name, String descriptor) {
		Type[] arguments = Type.getArgumentTypes(descriptor);
		Type result = Type.getReturnType(descriptor);
		mv.visitCode();
		mv.visitLdcInsn(owner);
		mv.visitLdcInsn(name);
		mv.visitLdcInsn(descriptor);
		mv.visitLdcInsn(arguments.length);
		mv.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Object");
		int slot = 0;
		for (int i = 0; i < arguments.length; i++) {
			mv.visitInsn(Opcodes.DUP);
			mv.visitLdcInsn(i);
			mv.visitVarInsn(arguments[i].getOpcode(Opcodes.ILOAD), slot);
			box(mv, arguments[i]);
			mv.visitInsn(Opcodes.AASTORE);
			slot += arguments[i].getSize();
		}
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, SIMULATOR, "call",
				"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/Object;", false);
		if (result.getSort() == Type.VOID) {
			mv.visitInsn(Opcodes.POP);
		} else if (result.getSort() == Type.ARRAY || result.getSort() == Type.OBJECT) {
			mv.visitTypeInsn(Opcodes.CHECKCAST, result.getInternalName());
		} else {
			String boxed = boxed(result);
			mv.visitTypeInsn(Opcodes.CHECKCAST, boxed);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, boxed, result.getClassName() + "Value", "()" + result.getDescriptor(), false);
		}
		mv.visitInsn(result.getOpcode(Opcodes.IRETURN));
		mv.visitMaxs(0, 0);
		mv.visitEnd();
	}

	private static void box(MethodVisitor mv, Type type) {
		if (type.getSort() != Type.ARRAY && type.getSort() != Type.OBJECT) {
			String boxed = boxed(type);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, boxed, "valueOf", "(" + type.getDescriptor() + ")L" + boxed + ";", false);
		}
	}

	private static String boxed(Type type) {
		switch (type.getSort()) {
		case Type.BOOLEAN:
			return "java/lang/Boolean";
		case Type.BYTE:
			return "java/lang/Byte";
		case Type.CHAR:
			return "java/lang/Character";
		case Type.SHORT:
			return "java/lang/Short";
		case Type.INT:
			return "java/lang/Integer";
		case Type.LONG:
			return "java/lang/Long";
		case Type.FLOAT:
			return "java/lang/Float";
		default:
			return "java/lang/Double";
		}
	}
}
