// Stand-in for net.java.dev.properties.container.BidiAssociationHandler (bean-properties, not served by any registry): finds the other side of a @Bidirectional pair and keeps a child's reference and its parent's list in step.
package net.java.dev.properties.container;

import net.java.dev.properties.BaseProperty;
import net.java.dev.properties.annotations.Bidirectional;

public class BidiAssociationHandler {
	private static final ThreadLocal<Boolean> SYNCING = new ThreadLocal<Boolean>();

	private BidiAssociationHandler() {
	}

	/** The property on the other side of context's @Bidirectional association. */
	@SuppressWarnings("rawtypes")
	public static IPropertyContext getForeignPropertyContext(IPropertyContext context) {
		Bidirectional bidi = (Bidirectional) context.getAnnotation(Bidirectional.class);
		if (bidi == null) {
			throw new IllegalArgumentException(context.getQualifiedName() + " is not @Bidirectional");
		}
		for (IPropertyContext other : BeanContainer.get().getContext(context.getType()).getProperties()) {
			Bidirectional otherBidi = (Bidirectional) other.getAnnotation(Bidirectional.class);
			if (otherBidi != null && otherBidi.value().equals(bidi.value()) && otherBidi.parent() != bidi.parent()) {
				return other;
			}
		}
		throw new IllegalStateException("no other side of bidirectional '" + bidi.value() + "' for " + context.getQualifiedName()
				+ " in " + context.getType().getName());
	}

	@SuppressWarnings("rawtypes")
	private static IPropertyContext foreignSide(BaseProperty<?> property, boolean parentSide) {
		if (BeanContainer.isEventSuppressed() || Boolean.TRUE.equals(SYNCING.get())) {
			return null;
		}
		IPropertyContext context = property.getContext();
		if (context == null || property.getParent() == null) {
			return null;
		}
		Bidirectional bidi = (Bidirectional) context.getAnnotation(Bidirectional.class);
		if (bidi == null || bidi.parent() != parentSide) {
			return null;
		}
		return getForeignPropertyContext(context);
	}

	/** A child's reference moved from oldParent to newParent: the parents' loaded lists follow. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	static void referenceChanged(ObservableProperty<?> reference, Object oldParent, Object newParent) {
		IPropertyContext foreign = foreignSide(reference, false);
		if (foreign == null) {
			return;
		}
		Object child = reference.getParent();
		SYNCING.set(Boolean.TRUE);
		try {
			if (oldParent != null && foreign.getProperty(oldParent) instanceof ObservableIndexed) {
				ObservableIndexed list = (ObservableIndexed) foreign.getProperty(oldParent);
				int index = list.identityIndex(child);
				if (list.isLoaded() && index >= 0) {
					list.remove(index);
				}
			}
			if (newParent != null && foreign.getProperty(newParent) instanceof ObservableIndexed) {
				ObservableIndexed list = (ObservableIndexed) foreign.getProperty(newParent);
				if (list.isLoaded() && list.identityIndex(child) < 0) {
					list.add(child);
				}
			}
		} finally {
			SYNCING.remove();
		}
	}

	/** A parent's list lost removed and gained added: the children's references follow. */
	@SuppressWarnings("rawtypes")
	static void listChanged(ObservableIndexed<?> list, Object removed, Object added) {
		IPropertyContext foreign = foreignSide(list, true);
		if (foreign == null) {
			return;
		}
		Object parent = list.getParent();
		SYNCING.set(Boolean.TRUE);
		try {
			if (removed != null && removed != added && current(foreign, removed) == parent) {
				foreign.setValue(removed, null);
			}
			if (added != null && current(foreign, added) != parent) {
				foreign.setValue(added, parent);
			}
		} finally {
			SYNCING.remove();
		}
	}

	@SuppressWarnings("rawtypes")
	private static Object current(IPropertyContext reference, Object child) {
		BaseProperty p = reference.getProperty(child);
		return p instanceof ObservableProperty ? ((ObservableProperty) p).peek() : reference.getValue(child);
	}
}
