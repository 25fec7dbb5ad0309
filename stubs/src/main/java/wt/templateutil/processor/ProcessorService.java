// Stand-in for the platform's interface of the services whose methods HTML templates call by name.
package wt.templateutil.processor;

public interface ProcessorService {
}
