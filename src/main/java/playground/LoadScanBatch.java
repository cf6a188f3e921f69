/*
 * Prints one scan batch, fetched by primary key, as nested text of its database values.
 * beanToDatabaseValueString flattens a business bean into a value array and a handler list, then
 * recurses into each value and labels it with its handler's property name.
 */
package playground;

import com.valraria.corp.BaseBusinessBean;
import com.valraria.corp.ScanBatch;
import com.valraria.scanning.rpc.FlattenedBeanPropsObject;
import com.valraria.util.ToolRunner;

import java.util.List;

import net.java.dev.properties.jdbc.handlers.TypeHandler;
import net.model3.lang.ClassX;
import net.model3.lang.StringX;

public class LoadScanBatch extends ToolRunner {

	public static void main(String[] args) {
		ToolRunner.startFromMain();
	}

	@Override
	protected void run() throws Exception {
		ScanBatch batch = ScanBatch.fetchByPk(10075099L);
		System.out.println(beanToDatabaseValueString(batch));
	}

	String beanToDatabaseValueString(Object o){
		if (o instanceof BaseBusinessBean) {
			FlattenedBeanPropsObject x = new FlattenedBeanPropsObject(o);
			Object[] entityArray = x.getFlattenedEntity();
			@SuppressWarnings("rawtypes")
			List<TypeHandler> handlers = x.getHandlers();
			StringBuilder sb = new StringBuilder();
			sb.append(ClassX.getShortName(o.getClass()));
			sb.append("{");
			// Values and handlers are paired by index, so the handler list must be at least as
			// long as the value array.
			for (int i = 0 ; i < entityArray.length ; i++){
				if (i != 0){
					sb.append(", ");
				}
				@SuppressWarnings("rawtypes")
				TypeHandler th = handlers.get(i);
				sb.append(th.getPropertyContext().getName());
				sb.append(": ");
				sb.append(beanToDatabaseValueString(entityArray[i]));
			}
			sb.append("}");
			return sb.toString();
		} else if (o instanceof Object[]){
			Object[] a = (Object[]) o;
			// A one-element array is unwrapped and rendered recursively, while longer arrays are
			// joined without recursing.
			if (a.length == 1){
				return beanToDatabaseValueString(a[0]);
			}
			return "[" + StringX.join(a, ",") + "]";
		} else {
			// A null value is printed as null.
			return String.valueOf(o);
		}
	}
}
