// Stand-in for the platform's value kept per method context (per thread when the thread has no context).
package wt.method;

public class MethodLocal<T> {

    private final ThreadLocal<T> outsideContext = new ThreadLocal<>();
    private final Object absent = new Object();

    public T initialValue() {
        return null;
    }

    public T get() {
        MethodContext context = MethodContext.getContext(Thread.currentThread());
        if (context == null) {
            T value = outsideContext.get();
            if (value == null) {
                value = initialValue();
                outsideContext.set(value);
            }
            return value;
        }
        if (!context.containsKey(this)) {
            context.put(this, initialValue());
        }
        return (T) context.get(this);
    }

    public void set(T value) {
        MethodContext context = MethodContext.getContext(Thread.currentThread());
        if (context == null) {
            outsideContext.set(value);
        } else {
            context.put(this, value);
        }
    }

    public void remove() {
        MethodContext context = MethodContext.getContext(Thread.currentThread());
        if (context == null) {
            outsideContext.remove();
        } else {
            context.remove(this);
        }
    }
}
