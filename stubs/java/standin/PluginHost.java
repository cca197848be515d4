// Stand-in for the plug-in framework's host program, which is not served by any registry. It does
// the host's part for one operation: reads the Operation and Port annotations of the class it is
// given, sets the INPUT ports from the command line ("port name=value"), calls the OUTPUT port and
// shows the content of the result (the values of its getters; a map one entry a line).
package standin;

import java.lang.reflect.Method;
import java.util.Map;

import es.uvigo.ei.aibench.core.operation.annotation.Direction;
import es.uvigo.ei.aibench.core.operation.annotation.Operation;
import es.uvigo.ei.aibench.core.operation.annotation.Port;

public class PluginHost {

	/** Arguments: the operation's class, then one "port name=value" per input port. */
	public static void main(String[] args) throws Exception {
		Class<?> operationClass = Class.forName(args[0]);
		Operation operation = operationClass.getAnnotation(Operation.class);
		if (operation == null)
			throw new IllegalArgumentException(args[0] + " is not an operation");
		System.out.println("Operation " + operationClass.getSimpleName() + ": " + operation.description());
		Object instance = operationClass.newInstance();
		Method output = null;
		for (Method method : operationClass.getMethods()) {
			Port port = method.getAnnotation(Port.class);
			if (port == null)
				continue;
			if (port.direction() == Direction.OUTPUT) {
				output = method;
				continue;
			}
			for (int i = 1; i < args.length; i++)
				if (args[i].startsWith(port.name() + "="))
					method.invoke(instance, args[i].substring(port.name().length() + 1));
		}
		Object result = output.invoke(instance);
		System.out.println("Result of " + output.getName() + ":");
		for (Method getter : result.getClass().getDeclaredMethods()) {
			if (!getter.getName().startsWith("get") || getter.getParameterTypes().length > 0)
				continue;
			Object value = getter.invoke(result);
			if (value instanceof Map)
				for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
					System.out.println(entry.getKey() + ": " + entry.getValue());
			else
				System.out.println(getter.getName().substring(3) + ": " + value);
		}
		System.exit(0);
	}
}
