// Stand-in for the Aliyun OSS SDK's progress callback: bytes copied so far of the total.
package d.a.a.a.a.h;

public interface ProgressCallback<R> {
    void onProgress(R request, long currentSize, long totalSize);
}
