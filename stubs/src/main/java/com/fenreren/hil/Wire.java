/*
 * Part of the simulator stand-in: the plain encoding of native call values between the device JVM
 * and the engine JVM.
 */
package com.fenreren.hil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;

/**
 * Writes and reads the argument, result and array values of a native call.
 */
final class Wire {

	private Wire() {
	}

	/**
	 * Writes a value: a boxed primitive, a primitive array, a string or null.
	 */
	static void write(DataOutput out, Object value) throws IOException {
		if (value == null) {
			out.writeByte('N');
		} else if (value instanceof Boolean) {
			out.writeByte('Z');
			out.writeBoolean((Boolean) value);
		} else if (value instanceof Byte) {
			out.writeByte('B');
			out.writeByte((Byte) value);
		} else if (value instanceof Character) {
			out.writeByte('C');
			out.writeChar((Character) value);
		} else if (value instanceof Short) {
			out.writeByte('S');
			out.writeShort((Short) value);
		} else if (value instanceof Integer) {
			out.writeByte('I');
			out.writeInt((Integer) value);
		} else if (value instanceof Long) {
			out.writeByte('J');
			out.writeLong((Long) value);
		} else if (value instanceof Float) {
			out.writeByte('F');
			out.writeFloat((Float) value);
		} else if (value instanceof Double) {
			out.writeByte('D');
			out.writeDouble((Double) value);
		} else if (value instanceof String) {
			out.writeByte('T');
			byte[] bytes = ((String) value).getBytes(StandardCharsets.UTF_8);
			out.writeInt(bytes.length);
			out.write(bytes);
		} else if (value.getClass().isArray() && value.getClass().getComponentType().isPrimitive()) {
			out.writeByte('[');
			int length = Array.getLength(value);
			out.writeByte(descriptor(value.getClass().getComponentType()));
			out.writeInt(length);
			if (value instanceof byte[]) {
				out.write((byte[]) value);
			} else {
				for (int i = 0; i < length; i++) {
					write(out, Array.get(value, i));
				}
			}
		} else {
			throw new IOException("Cannot pass " + value.getClass().getName() + " to a native method");
		}
	}

	/**
	 * Reads a value written by {@link #write(DataOutput, Object)}.
	 */
	static Object read(DataInput in) throws IOException {
		int tag = in.readByte();
		switch (tag) {
		case 'N':
			return null;
		case 'Z':
			return in.readBoolean();
		case 'B':
			return in.readByte();
		case 'C':
			return in.readChar();
		case 'S':
			return in.readShort();
		case 'I':
			return in.readInt();
		case 'J':
			return in.readLong();
		case 'F':
			return in.readFloat();
		case 'D':
			return in.readDouble();
		case 'T':
			byte[] bytes = new byte[in.readInt()];
			in.readFully(bytes);
			return new String(bytes, StandardCharsets.UTF_8);
		case '[':
			Class<?> component = primitive(in.readByte());
			int length = in.readInt();
			Object array = Array.newInstance(component, length);
			if (array instanceof byte[]) {
				in.readFully((byte[]) array);
			} else {
				for (int i = 0; i < length; i++) {
					Array.set(array, i, read(in));
				}
			}
			return array;
		default:
			throw new IOException("Bad value tag " + tag);
		}
	}

	private static char descriptor(Class<?> primitive) {
		return primitive == boolean.class ? 'Z' : primitive == long.class ? 'J' : Character.toUpperCase(primitive.getName().charAt(0));
	}

	private static Class<?> primitive(int descriptor) throws IOException {
		for (Class<?> c : new Class<?>[] { boolean.class, byte.class, char.class, short.class, int.class, long.class, float.class, double.class }) {
			if (descriptor(c) == descriptor) {
				return c;
			}
		}
		throw new IOException("Bad array type " + descriptor);
	}
}
