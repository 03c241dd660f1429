/*
 * Implements a publish/subscribe dispatcher: observers register for named events, producers queue
 * events with an argument, and one background thread delivers each queued event, in queue order,
 * to that name's observers. The singleton's monitor guards the registration map, the queue and the
 * thread reference. dispatchOneEvent holds that monitor only to take one event and copy its
 * observer list, then calls observers outside it, so onEvent may itself register, unregister or
 * queue events. Events can be queued only for names that already have a registration. The thread
 * starts on the first successful queueEvent and polls every 10 ms while the queue is empty.
 */
package events3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import app.log.Logger2;

public class AsyncEventDispatcher {

	private final Logger2 logger = new Logger2("AsyncEventDispatcher");
	private static AsyncEventDispatcher instance;
	/**
	 * Keyed by event name. A Registration stays here after its last observer is removed, so
	 * queueEvent for that name still returns true and queues an event that is delivered to nobody.
	 */
	private final HashMap<String, Registration> registrations = new HashMap<String, Registration>(64);
	private final LinkedList<QueuedEvent> queue = new LinkedList<QueuedEvent>();

	/**
	 * Assigned only in queueEvent and never cleared, so at most one dispatch thread is started per
	 * dispatcher.
	 */
	private DispatchThread dispatchThread = null;

	private AsyncEventDispatcher() {
	}

	public synchronized static AsyncEventDispatcher getInstance() {
		if (instance == null)
			instance = new AsyncEventDispatcher();
		return instance;
	}

	public synchronized void registerObserver(String event, EventObserver observer) {
		try {
			logger.enter("RegisterObserver");
			Registration registration = registrations.get(event);
			if (registration == null) {
				registration = new Registration(event);
				registrations.put(event, registration);
			}
			// The same observer can be added twice; it then receives each event twice, and
			// unregisterAll counts both entries.
			registration.observers.add(observer);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			logger.leave("RegisterObjeserver");
		}
	}

	/**
	 * Pašalina iš visų galimų registracijų konkrečią nuorodą.
	 * 
	 * @param observer
	 *            nuoroda, kurios buvimo atitrynimo sąrašuose turi būti atliktas.
	 * @return kiek kartų nuoroda buvo rasta sąrašuose.
	 */
	public synchronized int unregisterAll(EventObserver observer) {
		int result = 0;
		try {
			logger.enter("UnregisterObserver");
			for (Registration registration : registrations.values()) {
				// unregisterObserver removes one occurrence per call, hence the loop. It re-enters
				// this object's monitor, which Java allows because the lock is reentrant.
				while (registration.observers.contains(observer)) {
					unregisterObserver(registration.name, observer);
					result++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			logger.leave("UnregisterObserver");
		}
		return result;
	}

	public synchronized boolean unregisterObserver(String event, EventObserver observer) {
		try {
			logger.enter("UnregisterObserver");
			Registration registration = registrations.get(event);
			if (registration == null)
				return false;
			boolean removed = registration.observers.remove(observer);
			// When the last observer leaves, pending events for this name are purged. For example,
			// with queue [A, B, A], removing A's only observer leaves [B], so an observer
			// registered later does not receive the old A events.
			if (registration.observers.isEmpty()) {
				for (ListIterator<QueuedEvent> iterator = queue.listIterator(0); iterator.hasNext();) {
					QueuedEvent queuedEvent = iterator.next();
					if(queuedEvent.registration == registration) {
						iterator.remove();
					}
				}
			}
			return removed;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			logger.leave("UnregisterObserver");
		}
	}

	/**
	 * Ideda įvykį į eilę apdorojimui.
	 * 
	 * @param eventName
	 *            įvykio pavadinimas
	 * @param argument
	 *            argumentas, kuris pereis į observer.onEvent()
	 * @param allowDuplicates
	 *            jei false ir toks įvykis jau yra eilėje, tik atnaujinamas jo argumentas.
	 */
	public synchronized boolean queueEvent(boolean allowDuplicates, String eventName, Object argument) {
		try {
			logger.enter("QueueEvent");
			Registration registration = registrations.get(eventName);
			if (registration == null)
				return false;
			QueuedEvent item = null;
			// With duplicates disallowed, the first queued event of the same name keeps its place
			// and only its argument is replaced. For example, [A(1), B(2)] followed by
			// queueEvent(false, "A", 3) gives [A(3), B(2)].
			if (!allowDuplicates) {
				for (QueuedEvent queuedEvent : queue) {
					if (queuedEvent.registration.name.equals(eventName)) {
						item = queuedEvent;
						break;
					}
				}
			}
			if (item != null) {
				item.argument = argument;
			} else {
				item = new QueuedEvent();
				item.registration = registration;
				item.argument = argument;
				queue.add(item);
			}
			if (dispatchThread == null) {
				dispatchThread = new DispatchThread();
				dispatchThread.start();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			logger.leave("QueueEvent");
		}
	}

	/**
	 * Apdorojimo gija, kuri metoduje gauna įvykius iš eilės ir perduoda įvykius
	 * visiems įvykio prenumeratoriams.
	 */
	private final class DispatchThread extends Thread {

		public DispatchThread() {
			super("DispatchThread");
		}

		@Override
		public void run() {
			while(!isInterrupted()) {
				boolean hasNext = dispatchOneEvent(AsyncEventDispatcher.this);
				if(!hasNext) {
					// The thread sleeps only when the queue was empty, so a backlog is drained
					// without pauses. sleep clears the interrupt status when it throws, so the
					// break is what ends the loop on interruption.
					try { Thread.sleep(10); }
					catch (InterruptedException e) { break; }
					catch (Exception e) {}
				}
			}
		}

	}

	/**
	 * Paima vieną įvykį iš eilės ir perduoda jį visiems prenumeratoriams.
	 * @return false, jei eilė buvo tuščia.
	 */
	static boolean dispatchOneEvent(AsyncEventDispatcher dispatcher) {
		try {
			dispatcher.logger.enter("DispatchOneEvent");
			QueuedEvent item;
			List<EventObserver> observers;
			synchronized (dispatcher) {
				if (dispatcher.queue.isEmpty())
					return false;
				item = dispatcher.queue.remove(0);
				// The copy lets observers change the registration's list during delivery without
				// affecting this delivery's recipients or the iteration below.
				observers = new ArrayList<EventObserver>(item.registration.observers);
			}
			for (EventObserver observer : observers) {
				try {
					observer.onEvent(item.registration.name, item.argument);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Reporting true after an unexpected failure makes the thread try the next event at
			// once instead of sleeping.
			return true;
		} finally {
			dispatcher.logger.leave("DispatchOneEvent");
		}
	}

	private static class Registration {
		public String name;
		public List<EventObserver> observers;

		public Registration(String name) {
			this.name = name;
			this.observers = new ArrayList<EventObserver>(4);
		}
	}

	/**
	 * argument is mutable so that a non-duplicate queueEvent can overwrite the argument of an
	 * event already waiting.
	 */
	private static class QueuedEvent {
		public Object argument;
		public Registration registration;
	}

}
