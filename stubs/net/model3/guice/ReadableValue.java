// Stand-in for net.model3.guice.ReadableValue (not served by any registry): a Value whose get() is supplied by the
// subclass (e.g. looked up from the injector on each call).
package net.model3.guice;

public abstract class ReadableValue<T> implements Value<T> {
	private static final long serialVersionUID = 1L;

	private transient EventHandler<T> _eventHandler;

	public synchronized EventHandler<T> eventHandler() {
		if (_eventHandler == null)
			_eventHandler = new EventHandler<>();
		return _eventHandler;
	}
}
