// Stand-in for the Aliyun OSS SDK's completion callback of an async request.
package d.a.a.a.a.h;

import d.a.a.a.a.ClientException;
import d.a.a.a.a.ServiceException;

public interface OssCallback<R, T> {
    void onSuccess(R request, T result);

    void onFailure(R request, ClientException clientException, ServiceException serviceException);
}
