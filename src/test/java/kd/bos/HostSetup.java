package kd.bos;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The host's part in tests: a fresh request context for the test thread, and records saved through
 * the data store as the platform's own save would, and a servlet response whose body the test reads.
 */
public final class HostSetup {

    private HostSetup() {
    }

    public static RequestContext login(String userId) {
        RequestContext ctx = new RequestContext();
        ctx.setTenantId("tenant1");
        ctx.setAccountId("acct1");
        ctx.setUserId(userId);
        ctx.setUserName("user" + userId);
        RequestContext.set(ctx);
        return ctx;
    }

    /** Saves a record of the entity from property/value pairs and returns it. */
    public static DynamicObject save(String entity, Object... propertyValues) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < propertyValues.length; i += 2) {
            record.set((String) propertyValues[i], propertyValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] { record });
        return record;
    }

    /** A mocked servlet response whose output stream writes into the given body. */
    public static HttpServletResponse response(ByteArrayOutputStream body) throws IOException {
        HttpServletResponse response = mock(HttpServletResponse.class);
        when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener listener) {
            }

            public void write(int b) {
                body.write(b);
            }
        });
        return response;
    }
}
