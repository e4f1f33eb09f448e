package net.syralia.util.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

/**
 * Java serialization to and from byte arrays.
 */
public class Serializer {

	public static byte[] serialize(Serializable obj) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(obj);
		out.close();
		return bytes.toByteArray();
	}

	public static Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
		return deserialize(data, null);
	}

	/**
	 * Reads only primitives and classes whose names start with one of the given prefixes, and
	 * arrays of them; any other class throws InvalidClassException before an object of it is
	 * read. With null prefixes any class is read.
	 */
	public static Object deserialize(byte[] data, final String[] prefixes) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data)) {
			protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				Class c = super.resolveClass(desc);
				Class type = c;
				while (type.isArray())
					type = type.getComponentType();
				if (prefixes == null || type.isPrimitive())
					return c;
				for (int i = 0; i < prefixes.length; i++)
					if (type.getName().startsWith(prefixes[i]))
						return c;
				throw new InvalidClassException(desc.getName(), "class not allowed");
			}
		};
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
