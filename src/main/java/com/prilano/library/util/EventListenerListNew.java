/*
 * Keeps listeners grouped by an event type key, each group a list in insertion order, guarded by
 * this object's monitor for adds, removes and copies. Callers register with add, fire by walking
 * the copy from getListeners, and unregister with remove or removeAll. The map is transient, so
 * writeObject and readObject carry the listeners through Java serialization themselves. The
 * written form is a class name followed by its listener, repeated, then a null marker. Reading
 * resolves each name and adds the pair again.
 */
package com.prilano.library.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;

public final class EventListenerListNew implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Maps each key to its listeners; when changed only through this class, a key is present only
	 * while its list holds at least one listener.
	 */
	protected transient HashMap<Class<?>, List<EventListener>> listenerList = null;

	public EventListenerListNew() {
		listenerList = new HashMap<Class<?>, List<EventListener>>();
	}

	public synchronized <T extends EventListener> void add(Class<?> clazz, T listener) {

		if (listener == null) {
			return;
		}

		if (clazz == null) {
			return;
		}

		List<EventListener> list = listenerList.get(clazz);

		if (list == null) {
			list = new ArrayList<EventListener>();
			listenerList.put(clazz, list);
		}

		// indexOf matches by equals, so an equal listener replaces the old one at its position
		// instead of being added twice: with [a, b], adding b2 equal to b gives [a, b2].
		int index = list.indexOf(listener);
		if (index > -1) {
			list.set(index, listener);

		} else {
			list.add(listener);
		}
	}

	public synchronized void remove(Class<?> clazz, EventListener listener) {

		if (listener == null) {
			return;
		}

		if (clazz == null) {
			return;
		}

		List<EventListener> list = listenerList.get(clazz);

		if (list != null) {

			int index = list.indexOf(listener);

			if (index > -1) {
				list.remove(index);

				// Dropping the emptied list keeps has(clazz) false once the last listener of that
				// type is gone.
				if (list.size() == 0) {
					listenerList.remove(clazz);
				}
			}
		}
	}

	/**
	 * True when the key has a list, which under the map's invariant means at least one listener is
	 * registered for it.
	 */
	public Boolean has(Class<?> clazz) {
		return listenerList.get(clazz) != null;
	}

	public synchronized Boolean has(Class<?> clazz, EventListener listener) {

		if (listener == null) {
			return false;
		}

		if (clazz == null) {
			return false;
		}

		List<EventListener> list = listenerList.get(clazz);
		if (list != null) {
			return list.indexOf(listener) > -1;
		}

		return false;
	}

	public synchronized void removeAll() {
		listenerList.clear();
	}

	/**
	 * Removes the key with its whole list; a key with no list changes nothing.
	 */
	public synchronized void removeAll(Class<?> clazz) {

		List<EventListener> list = listenerList.get(clazz);
		if (list != null) {
			listenerList.remove(clazz);
		}
	}

	/**
	 * Builds a text such as "EventListenerList: {a.B:[l1,l2],c.D:[l3]}", printing each listener
	 * with its own toString; an empty map gives just the prefix.
	 */
	@Override
	public String toString() {

		String result = "EventListenerList: ";

		int length = listenerList.size();

		if (length > 0) {

			Class<?>[] keys = listenerList.keySet().toArray(new Class<?>[0]);

			result += "{";

			for (int i = 0; i < length; ++i) {
				Class<?> clazz = keys[i];

				result += clazz.getName() + ":";

				List<EventListener> list = listenerList.get(clazz);
				if ((list == null) || (list.size() <= 0)) {
					result += "[]";
				} else {

					result += "[";

					int count = list.size();

					// comma goes between entries only, not after the last one
					for (int j = 0; j < count; ++j) {
						result += list.get(j);

						if (j < count - 1) {
							result += ",";
						}
					}

					result += "]";
				}

				if (i < length - 1) {
					result += ",";
				}
			}

			result += "}";
		}

		return result;
	}

	/**
	 * Returns the internal map itself, so any change made through it shows up in this list.
	 */
	public HashMap<Class<?>, List<EventListener>> getListenerList() {
		return listenerList;
	}

	@SuppressWarnings({ "unchecked", "unused" })
	public synchronized <T> List<T> getListeners(Class<T> clazz) {

		// A copy, so it can be walked while listeners are added or removed.
		List<EventListener> list = listenerList.get(clazz);
		return (list != null) ? new ArrayList<T>((List) list) : null;
	}

	/**
	 * Counts through the copy from getListeners; a key with no list gives 0.
	 */
	public int getListenerCount(Class<?> clazz) {

		List<?> list = getListeners(clazz);
		return list != null ? list.size() : 0;
	}

	/**
	 * Writes the default fields, then name and listener pairs, then a null that tells readObject
	 * where the pairs end.
	 */
	private void writeObject(ObjectOutputStream s) throws IOException {

		HashMap<Class<?>, List<EventListener>> hashMap = listenerList;
		s.defaultWriteObject();

		int length = hashMap.size();

		if (length > 0) {

			Class<?>[] keys = hashMap.keySet().toArray(new Class<?>[0]);
			for (int i = 0; i < length; ++i) {
				Class<?> clazz = keys[i];

				List<EventListener> list = hashMap.get(clazz);

				if ((list != null) && (list.size() > 0)) {

					int count = list.size();

					for (int j = 0; j < count; ++j) {

						EventListener listener = list.get(j);

						// only serializable listeners are written, each preceded by its class name
						if ((listener != null) && listener instanceof Serializable) {
							s.writeObject(clazz.getName());
							s.writeObject(listener);
						}
					}
				}
			}
		}
		s.writeObject(null);
	}

	/**
	 * Reads the <i>Event Listener List</i> object of the class
	 *
	 * @param s
	 *            ObjectInputStream : Attaches the output inputstream serializable.
	 * @exception IOException
	 * @exception ClassNotFoundException
	 */
	@SuppressWarnings("unchecked")
	private <T extends EventListener> void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {

		// The map must be created here because the transient field is not restored and this
		// class's constructor does not run during deserialization.
		listenerList = new HashMap<Class<?>, List<EventListener>>(0);
		s.defaultReadObject();
		ClassLoader classLoader;
		while (true) {
			Object key = s.readObject();

			if (key == null) {
				break;
			}

			classLoader = Thread.currentThread().getContextClassLoader();

			Class<T> clazz;

			// Resolves and initializes the class through the current thread's context class
			// loader; a name that cannot be found there throws ClassNotFoundException.
			clazz = (Class<T>) Class.forName((String) key, true, classLoader);
			T listener = (T) s.readObject();
			// Going through add rebuilds each list and merges equal listeners.
			add(clazz, listener);
		}
	}
}
