// Stand-in for the plug-in framework's Direction (the framework is not served by any registry).
package es.uvigo.ei.aibench.core.operation.annotation;

public enum Direction {
	INPUT, OUTPUT
}
