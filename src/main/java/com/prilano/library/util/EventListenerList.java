package com.prilano.library.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.EventListener;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * <p>
 * Based from Java's {@code javax.swing.event.EventListenerList} class.
 * </p>
 *
 * <p>
 * Modified to use {@code java.util.EventListener} and {@code  java.util.HashMap} instead of
 * {@code javax.EventListener} and {@code java.lang.Object[]}.
 */
public final class EventListenerList implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The listeners added to this class, keyed by listener type. */
	protected transient HashMap<Class<? extends EventListener>, LinkedList<EventListener>> listenerList = null;

	/**
	 * Maps each listener type to its listeners in insertion order. A type is present only while
	 * its list is non-empty: add creates the list with its first element, and remove drops it with
	 * its last.
	 */
	public EventListenerList() {
		listenerList = new HashMap<Class<? extends EventListener>, LinkedList<EventListener>>(0);
	}

	/**
	 * Passes out the initialized value of {@link #listenerList}.
	 */
	public HashMap<Class<? extends EventListener>, LinkedList<EventListener>> getListenerList() {
		// Returns the live map, not a copy, and without taking this object's lock.
		return listenerList;
	}

	/**
	 * <p>Passes out the list of listeners of the given class.</p>
	 *
	 * <p>The listeners are passed out in the order they were added.</p>
	 *
	 * <p>If no listeners have been added, then null is returned.</p>
	 * <p>The returned list is a copy, so it can be walked while listeners are added or removed.</p>
	 *
	 * @param <T> The subclass of {@code EventListener} to be returned.
	 * @param tListener The class object for the listener type requested.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T extends EventListener> LinkedList<T> getListeners(Class<T> tListener) {
		// The copy goes through the raw type because LinkedList<EventListener> cannot be cast to
		// LinkedList<T> directly. Null when the type has no listeners.
		LinkedList<EventListener> list = listenerList.get(tListener);
		return (list != null) ? new LinkedList<T>((LinkedList) list) : null;
	}

	/**
	 * Returns the total number of <code>tListener</code> instances
	 * that are associated with this event listener list.
	 */
	public int getListenerCount(Class<? extends EventListener> tListener) {
		LinkedList<? extends EventListener> list = getListeners(tListener);

		return (list != null) ? list.size() : 0;
	}

	/**
	 * <p>Appends a listener to {@link #listenerList}.</p>
	 *
	 * <p>Replaces any old instance of this listener, so only exactly one instance is added.</p>
	 *
	 * <p>A {@code NullPointerException}is thrown if {@code tListener} is null.</p>
	 *
	 * @param <T> The subclass of {@code EventListener} to be created in {@code listenerList}.
	 * @param t		The instance of {@code EventListener} to be appended to {@code listenerList}.
	 * @param tListener	The {@link EventListener}.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T extends EventListener> void add(Class<T> tListener, T t) {
		// Null listeners, and listeners not assignable to tListener, are ignored silently. Once t
		// is non-null, a null tListener throws NullPointerException at isInstance.
		if (t == null){
			// In an ideal world, we would do an assertion here
			// to help developers know they are probably doing
			// something wrong
			return;
		}

		if (!tListener.isInstance(t)){
			return;
		}

		LinkedList<EventListener> list = listenerList.get(tListener);

		if(list == null) {
			list  = new LinkedList<EventListener>();
			listenerList.put(tListener, list);
		}

		// indexOf uses equals, so an equal listener is overwritten at its existing position
		// instead of being appended. Each listener therefore appears at most once per type.
		int index = list.indexOf(t);

		if(index > -1) {
			list.set(index, t);
		} else {
			list.add(t);
		}
	}

	/**
	 * Removes the listener as a listener of the specified type.
	 *
	 * @param tListener the type of the listener to be removed
	 * @param t			the listener to be removed
	 * @exception NullPointerException if {@code tListener} is {@code null}
	 */
	public synchronized void remove(Class<? extends EventListener> tListener, EventListener t) {
		if (t == null){
			// In an ideal world, we would do an assertion here
			// to help developers know they are probably doing
			// something wrong
			return;
		}

		if (!tListener.isInstance(t)){
			return;
		}

		LinkedList<EventListener> list = listenerList.get(tListener);

		if(list != null) {
			int index = list.indexOf(t);

			if(index > -1) {
				list.remove(index);

				// Dropping the empty list keeps has(type) true only while listeners exist.
				if(list.size() == 0) {
					listenerList.remove(tListener);
				}
			}
		}
	}

	/**
	 * <p>Check and see if any listeners of the given type are present in the list.</p>
	 *
	 * @param tListener The class object for the {@link EventListener} type requested.
	 */
	public synchronized Boolean has(Class<? extends EventListener> tListener) {
		return listenerList.get(tListener) != null;
	}

	/**
	 * <p>Check and see if this list of event listener objects is already present in the list.</p>
	 *
	 * @param tListener The class object for the {@link EventListener} type requested.
	 * @param t			The listener to check
	 */
	public synchronized Boolean has(Class<? extends EventListener> tListener, EventListener t) {
		if (t == null){
			return false;
			// In an ideal world, we would do an assertion here
			// to help developers know they are probably doing
			// something wrong
		}

		if (!tListener.isInstance(t)) {
			return false;
		}

		LinkedList<EventListener> list = listenerList.get(tListener);

		if(list != null) {
			return list.indexOf(t) > -1;
		}

		return false;
	}

	/**
	 * Removes ALL listeners.
	 */
	public synchronized void removeAll() {
		listenerList.clear();
	}

	/**
	 * Removes ALL listeners of the given class.
	 *
	 * @param tListener The class object for the {@link EventListener} type requested.
	 */
	@SuppressWarnings("unchecked")
	public synchronized void removeAll(Class<? extends EventListener> tListener) {
		LinkedList<EventListener> list = listenerList.get(tListener);

		if(list != null) {
			listenerList.remove(tListener);
		}
	}

	/**
	 * A string containing all of the <code>EventListener</code>s added to
	 * this <code>EventListenerList</code>.
	 */
	@Override
	public String toString() {
		String result = "EventListenerList: ";

		final int size = listenerList.size();

		if(size > 0) {
			final Class<EventListener>[] keys = listenerList.keySet().toArray(new Class[]{});

			result = "EventListenerList: " + "{";

			//Under each key list the values
			for(int i = 0; i < size; i++) {
				final Class<EventListener> key = keys[i];

				result += key.getName() + ":";

				final LinkedList<EventListener> list = listenerList.get(key);

				if((list != null) && list.size() > 0) {
					result += "[";
					int listSize = list.size();

					for(int j = 0; j < listSize; j++) {
						result += list.get(j);

						if(j < listSize-1) {
							result += ",";
						}
					}

					result += "]";
				} else {
					result += "[]";
				}

				if(i < size-1) {
					result += ",";
				}
			}

			result += "}";
		}


		return result;
	}

	/**
	 * Serialize this object into <code>s</code>.
	 *
	 * @param s	The {@link ObjectOutputStream}.
	 *
	 * @exception IOException Encapsulates I/O related errors.
	 */
	@SuppressWarnings("unchecked")
	private void writeObject(ObjectOutputStream s) throws IOException {
		final HashMap<Class<? extends EventListener>, LinkedList<EventListener>> lList = listenerList;

		s.defaultWriteObject();

		final int size = lList.size();

		if(size > 0) {
			final Class<? extends EventListener>[] keys = lList.keySet().toArray(new Class[]{});

			for (int i = 0; i < size; i++) {
				final Class<? extends EventListener> key = keys[i];

				LinkedList<EventListener> listeners = lList.get(key);

				if((listeners != null) && listeners.size() > 0) {
					final int listSize = listeners.size();

					for(int j = 0; j < listSize; j++) {
						final EventListener listener = listeners.get(j);

						// Only non-null Serializable listeners are written, each as a pair: the
						// type's class name, then the listener. Other listeners are left out, so a
						// round trip can lose them.
						if(listener != null && (listener instanceof Serializable)) {
							s.writeObject(key.getName());
							s.writeObject(listener);
						}
					}
				}
			}
		}

		// The null marks the end of the pairs, and readObject loops until it reads it.
		s.writeObject(null);
	}

	/**
	 * Deserialize the {@code ObjectInputStream} into a {@code EventListenerList}.
	 *
	 * @param <T> The subtype of {@link EventListener} to be added to our {@link #listenerList}.
	 * @param s		The input stream to read the object from.
	 *
	 * @exception IOException Encapsulates I/O related errors.
	 */
	private <T extends EventListener> void readObject(ObjectInputStream  s) throws IOException, ClassNotFoundException {
		// Deserialization does not run this class's constructor, so the transient map would be
		// null. It must be created here before add() is used.
		listenerList = new HashMap<Class<? extends EventListener>, LinkedList<EventListener>>(0);

		s.defaultReadObject();

		Object listenerTypeOrNull;

		// Each pass reads a class name, or the terminating null, then the listener written right
		// after it.
		while(null != (listenerTypeOrNull = s.readObject())) {
			ClassLoader cl = Thread.currentThread().getContextClassLoader();

			@SuppressWarnings("unchecked")
			T listener = (T) s.readObject();

			@SuppressWarnings("unchecked")
			Class<T> listenType = (Class<T>) Class.forName((String) listenerTypeOrNull, true, cl);

			add(listenType, listener);
		}
	}
}
