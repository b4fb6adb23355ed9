/*
 * Starts or resumes coroutine continuations from plain Java callers and sends any throwable raised
 * while starting them back to the completion continuation. Each of the three entry points wraps
 * its input with a_2 calls, builds a successful Unit result and passes both to an f_2 call. All
 * three share resumeWithFailure as their error path, and the $default overload fills in a null
 * cancellation handler.
 */
package app.coroutine;

import functions.BinaryFunction;
import functions.UnaryFunction;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.a_2;

import kotlinx.coroutines.internal.f_2;

public abstract class CoroutineUtilsKt {
    /**
     * Completes the caller's continuation with a failed Result that wraps the throwable, then
     * rethrows the same throwable. The failure is therefore both reported to completion and
     * propagated up the stack. The RuntimeException return type lets the call be written after
     * throw, because sneakyThrow never returns normally.
     */
    private static final void resumeWithFailure(Continuation<? super Unit> completion, Throwable th) {
        Result.Companion companion = Result.Companion;
        completion.resumeWith(Result.constructor_impl(ResultKt.createFailure(th)));
        throw sneakyThrow(th);
    }

    public static final void startCoroutine(UnaryFunction<? super Continuation<? super Unit>, ? extends Object> block, Continuation<? super Unit> completion) {
        try {
            Continuation intercepted = a_2.c(a_2.a(block, completion));
            Result.Companion companion = Result.Companion;
            f_2.c(intercepted, Result.constructor_impl(Unit.INSTANCE), null, 2, null);
        } catch (Throwable th) {
            resumeWithFailure(completion, th);
        }
    }

    public static final void startCoroutineWithReceiver(BinaryFunction<Object, ? super Continuation<? super Unit>, ? extends Object> block, Object receiver, Continuation<? super Unit> completion, UnaryFunction<? super Throwable, Unit> onCancellation) {
        try {
            Continuation intercepted = a_2.c(a_2.b(block, receiver, completion));
            Result.Companion companion = Result.Companion;
            f_2.b(intercepted, Result.constructor_impl(Unit.INSTANCE), onCancellation);
        } catch (Throwable th) {
            resumeWithFailure(completion, th);
        }
    }

    public static final void resumeDispatched(Continuation<? super Unit> continuation, Continuation<? super Unit> completion) {
        try {
            Continuation intercepted = a_2.c(continuation);
            Result.Companion companion = Result.Companion;
            f_2.c(intercepted, Result.constructor_impl(Unit.INSTANCE), null, 2, null);
        } catch (Throwable th) {
            resumeWithFailure(completion, th);
        }
    }

    // Applies the default (null) cancellation handler when bit 4 of the mask is set.
    public static void startCoroutineWithReceiver$default(BinaryFunction<Object, ? super Continuation<? super Unit>, ? extends Object> block, Object receiver, Continuation<? super Unit> completion, UnaryFunction<? super Throwable, Unit> onCancellation, int mask, Object unused) {
        // For example, mask 4 passes null even when a handler was given, while mask 0 forwards
        // onCancellation unchanged. The trailing Object argument is ignored.
        startCoroutineWithReceiver(block, receiver, completion, (mask & 4) != 0 ? null : onCancellation);
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
