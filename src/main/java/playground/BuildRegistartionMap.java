/*
 * Builds an ordered, duplicate-free list of the instantiable BaseBusinessBean subclasses on the
 * classpath, plus every type reachable through their non-transient properties. It then logs each
 * type with its list index. addType recurses depth-first, so a type's index follows the order in
 * which it was first reached.
 */
package playground;

import com.valraria.corp.BaseBusinessBean;
import com.valraria.corp.ScanBatch;
import com.valraria.util.ToolRunner;

import java.util.List;

import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.IBeanContext;
import net.java.dev.properties.container.IPropertyContext;
import net.model3.collections.ListX;
import net.model3.lang.ClasspathIndex;

public class BuildRegistartionMap extends ToolRunner {

	public static void main(String[] args) {
		ToolRunner.startFromMain();
	}

	List<Class<?>> _typeMap = ListX.create();

	@Override
	protected void run() throws Exception {

		ClasspathIndex index = new ClasspathIndex(BaseBusinessBean.class, null);

		for (Class<? extends BaseBusinessBean> c : index.getInstantiableChildClasses(BaseBusinessBean.class)){
			addType(c);
		}

		for (Class<?> c : _typeMap){
			logger.debug(_typeMap.indexOf(c) + ": " + c.getName());
		}

		@SuppressWarnings("unused")
		ScanBatch sb = new ScanBatch();
	}

	void addType(Class<?> type){
		// The contains check stops recursion on cyclic property types and keeps each type at a
		// single index.
		if (_typeMap.contains(type)) return;
		_typeMap.add(type);

		IBeanContext beanContext = BeanContainer.get().getContext(type);

		//types without properties have nothing further to register
		if (beanContext.getProperties().size() == 0) return;

		for (IPropertyContext pc : beanContext.getProperties()){
			if (pc.isTransient()) continue;	//we don't save transients
			addType(pc.getType());
		}
	}
}
