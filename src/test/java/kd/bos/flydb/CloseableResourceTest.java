/*
 * Checks that closing a CloseableResource runs every closeable despite failures and null entries,
 * gives its handler one list of recorded exceptions followed by close failures, and that
 * wrapFirstAsCoreException wraps the first recorded exception unless it already is a
 * CoreException.
 */
package kd.bos.flydb;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import kd.bos.flydb.common.exception.CoreException;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.util.CloseableResource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** A group of resources closed together, failures collected for the handler. */
public class CloseableResourceTest {

    @Test
    public void closesEveryResourceAndHandsFailuresToHandler() {
        List<String> closed = new ArrayList<>();
        List<List<Throwable>> handled = new ArrayList<>();
        IOException first = new IOException("first");
        IllegalStateException second = new IllegalStateException("second");
        IllegalArgumentException earlier = new IllegalArgumentException("earlier");
        CloseableResource resource = new CloseableResource(handled::add, () -> {
            closed.add("a");
            throw first;
        }, null, () -> closed.add("b"));
        // Null closeables, here and in the constructor, are skipped: closed holds only a, b and c.
        resource.addCloseable(null);
        resource.addCloseable(() -> {
            closed.add("c");
            throw second;
        });
        // Recorded before close, so it comes first in the handler's list, ahead of the close
        // failures.
        resource.addException(earlier);
        resource.close();

        assertEquals(Arrays.asList("a", "b", "c"), closed);
        // One handler call, with earlier, then the failures of a and c in close order.
        assertEquals(Collections.singletonList(Arrays.asList(earlier, first, second)), handled);
        CoreException wrapped = resource.wrapFirstAsCoreException();
        assertEquals(ErrorCode.ServerError_UnexpectedException, wrapped.getErrorCode());
        // The cause is the first exception recorded, not the first close failure.
        assertSame(earlier, wrapped.getCause());
    }

    @Test
    public void handlerRules() {
        List<List<Throwable>> handled = new ArrayList<>();
        CoreException core = Exceptions.of(ErrorCode.NoCurrentSchema);
        // nothing to close: the handler is not called, even with a recorded exception
        CloseableResource empty = new CloseableResource(handled::add);
        empty.addException(core);
        empty.close();
        assertEquals(0, handled.size());
        // Already a CoreException, so it comes back as is instead of being wrapped.
        assertSame(core, empty.wrapFirstAsCoreException());
        // all closed fine: the handler gets an empty list
        new CloseableResource(handled::add, () -> { }).close();
        assertEquals(Collections.singletonList(Collections.emptyList()), handled);
    }
}
