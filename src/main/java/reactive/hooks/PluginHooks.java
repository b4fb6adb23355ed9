/*
 * Holds global hook points as volatile statics, each read into a local once per call: a
 * feature-flag supplier, a consumer for errors that cannot be delivered, and two BiFunctions that
 * may replace an Observer or Subscriber. With no hook set, each method falls back to false, to the
 * original observer or subscriber, or to printing the error and passing it to the thread's
 * uncaught-exception handler. Exceptions from the flag supplier and from the wrapping hooks are
 * rethrown through ExceptionHelper.wrapOrThrow.
 */
package reactive.hooks;

import io.reactivex.Observable;
import io.reactivex.Observer;

import io.reactivex.Flowable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.BooleanSupplier;
import io.reactivex.functions.Consumer;

import org.reactivestreams.Subscriber;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.MissingBackpressureException;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.internal.util.ExceptionHelper;

public abstract class PluginHooks {
    static volatile Consumer errorHandler;

    static volatile BooleanSupplier featureFlagSupplier;

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isFeatureEnabled() {
        // Reading the field once means a concurrent change between the null check and the call
        // cannot produce a null call.
        var supplier = featureFlagSupplier;
        if (supplier != null) {
            try {
                return supplier.getAsBoolean();
            } catch (Throwable e) {
                throw ExceptionHelper.wrapOrThrow(e);
            }
        }

        return false;
    }

    static volatile BiFunction subscribeHook;

    public static void onUndeliverableError(Throwable error) {
        var errorHandler = PluginHooks.errorHandler;
        // A null error becomes a NullPointerException, and any error outside isInternalError's
        // list is wrapped; for example an IOException arrives wrapped in UndeliverableException,
        // while an IllegalStateException arrives as is.
        if (error == null) {
            error = new NullPointerException("onError called with null. Null values are generally not allowed in 2.x operators and sources.");
        } else {
            if (!isInternalError(error)) {
                error = new UndeliverableException(error);
            }
        }
        // If the handler throws, its exception goes to the uncaught handler, and control then
        // falls through so the original error is printed and sent there too.
        if (errorHandler != null) {
            try {
                errorHandler.accept(error);
                return;
            } catch (Throwable pluginException) {
                pluginException.printStackTrace();
                rethrowUncaught(pluginException);
            }
        }
        error.printStackTrace();
        rethrowUncaught(error);
    }

    static void rethrowUncaught(Throwable exception) {
        var thread = Thread.currentThread();
        var handler = thread.getUncaughtExceptionHandler();
        // When a thread has no handler of its own, getUncaughtExceptionHandler returns its
        // ThreadGroup, so a handler is normally present.
        handler.uncaughtException(thread, exception);
    }

    /**
     * Because the checks use instanceof, subclasses of these types are also passed through without
     * an UndeliverableException wrapper.
     */
    static boolean isInternalError(Throwable error) {
        if (error instanceof OnErrorNotImplementedException) {
            return true;
        } else if (error instanceof MissingBackpressureException) {
            return true;
        } else if (error instanceof IllegalStateException) {
            return true;
        } else if (error instanceof NullPointerException) {
            return true;
        } else if (error instanceof IllegalArgumentException) {
            return true;
        } else if (error instanceof CompositeException) {
            return true;
        }
        return false;
    }

    /**
     * Only read here, through isEnabled; no method in this class writes it.
     */
    volatile static boolean enabled;

    volatile static BiFunction operatorHook;

    /**
     * Lets a hook replace the Observer an operator is about to use; with no hook, the same
     * observer is returned.
     */
    public static Observer onOperatorApply(Observable source, Observer result) {
        var hook = operatorHook;
        if (hook != null) {
            return (Observer) applyBiFunction(hook, source, result);
        }
        return result;
    }

    public static Subscriber onSubscribeApply(Flowable source, Subscriber subscriber) {
        var hook = subscribeHook;
        if (hook != null) {
            return (Subscriber) applyBiFunction(hook, source, subscriber);
        }
        return subscriber;
    }

    /**
     * wrapOrThrow rethrows Errors, returns RuntimeExceptions to be thrown unchanged, and wraps
     * checked exceptions in a RuntimeException.
     */
    static Object applyBiFunction(BiFunction biFunction, Object source, Object value) {
        Object decorated;
        try {
            decorated = biFunction.apply(source, value);
        } catch (Throwable ex) {
            throw ExceptionHelper.wrapOrThrow(ex);
        }
        return decorated;
    }
}
