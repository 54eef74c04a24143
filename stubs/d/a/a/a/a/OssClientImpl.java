// Stand-in for the Aliyun OSS SDK's client. No OSS service is contacted: buckets are folders and objects
// are files under <context files dir>/oss/<endpoint host>/<bucket>/<key>. Only callback URLs are posted to.
package d.a.a.a.a;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import d.a.a.a.a.h.OssCallback;
import d.a.a.a.a.i.f.CredentialProvider;
import d.a.a.a.a.l.*;

import java.io.*;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class OssClientImpl implements OssClient {
    // Like the real client: a small pool of background threads runs the async requests.
    private static final ExecutorService POOL = Executors.newFixedThreadPool(5, r -> {
        Thread t = new Thread(r, "oss-async");
        t.setDaemon(true);
        return t;
    });
    private static final Object LOCK = new Object();

    private final String host;
    private final File root;
    private final ContentResolver resolver;

    public OssClientImpl(Context context, String endpoint, CredentialProvider credentialProvider) {
        if (credentialProvider == null) throw new IllegalArgumentException("credentialProvider is null");
        String e = endpoint == null ? "" : endpoint.trim();
        String h = Uri.parse(e.contains("://") ? e : "http://" + e).getHost();
        h = h == null ? "" : h.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9.-]", "_");
        host = h.isEmpty() || h.startsWith(".") ? "_" + h : h;
        root = new File(new File(context.getFilesDir(), "oss"), host);
        resolver = context.getContentResolver();
    }

    // ---- sync calls ----

    @Override
    public OssResult createBucket(CreateBucketRequest request) throws ClientException {
        String id = requestId();
        File dir = bucketDir(request.getBucketName());
        synchronized (LOCK) {
            if (!dir.isDirectory() && !dir.mkdirs()) throw new ClientException("Cannot create " + dir);
        }
        return new OssResult(id, null);
    }

    @Override
    public DeleteBucketResult deleteBucket(DeleteBucketRequest request) throws ClientException, ServiceException {
        String id = requestId();
        String bucket = request.getBucketName();
        synchronized (LOCK) {
            File dir = existingBucket(bucket, id);
            if (hasFiles(dir)) {
                throw error(409, "BucketNotEmpty", "The bucket you tried to delete is not empty.", bucket, id);
            }
            if (!deleteTree(dir)) throw new ClientException("Cannot delete " + dir);
        }
        return new DeleteBucketResult(id, null);
    }

    @Override
    public PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException {
        String id = requestId();
        String bucket = request.getBucketName(), key = request.getObjectKey();
        File src = localFile(request.getUploadFilePath());
        long size = src.length();
        String etag = store(bucket, key, open(src), size, request);
        if (request.getCallbackParam() != null) {
            Map<String, String> vars = new HashMap<>();
            vars.put("bucket", bucket);
            vars.put("object", key);
            vars.put("etag", etag);
            vars.put("size", String.valueOf(size));
            vars.put("mimeType", contentType(key));
            postCallback(request.getCallbackParam(), vars, bucket, id);
        }
        return new PutObjectResult(id, etag);
    }

    // Deleting a key that does not exist succeeds, as on OSS.
    @Override
    public OssResult deleteObject(DeleteObjectRequest request) throws ClientException, ServiceException {
        String id = requestId();
        synchronized (LOCK) {
            File dir = existingBucket(request.getBucketName(), id);
            File f = objectFile(dir, request.getObjectKey());
            if (f.isFile() && !f.delete()) throw new ClientException("Cannot delete " + f);
            // Drop the folders the key's path left empty.
            for (File p = f.getParentFile(); !p.equals(dir) && p.delete(); p = p.getParentFile()) {
            }
        }
        return new OssResult(id, null);
    }

    // ---- async calls ----

    @Override
    public Future<DeleteBucketResult> deleteBucketAsync(DeleteBucketRequest request, OssCallback<DeleteBucketRequest, DeleteBucketResult> callback) {
        return async(request, callback, () -> deleteBucket(request));
    }

    @Override
    public Future<PutObjectResult> putObjectAsync(PutObjectRequest request, OssCallback<PutObjectRequest, PutObjectResult> callback) {
        return async(request, callback, () -> putObject(request));
    }

    @Override
    public Future<ListObjectsResult> listObjectsAsync(ListObjectsRequest request, OssCallback<ListObjectsRequest, ListObjectsResult> callback) {
        return async(request, callback, () -> {
            String id = requestId();
            File dir = existingBucket(request.getBucketName(), id);
            String prefix = request.getPrefix() == null ? "" : request.getPrefix();
            String delimiter = request.getDelimiter() == null ? "" : request.getDelimiter();
            TreeMap<String, File> files = new TreeMap<>();
            collect(dir, "", files);
            List<ObjectSummary> summaries = new ArrayList<>();
            TreeSet<String> prefixes = new TreeSet<>();
            for (Map.Entry<String, File> entry : files.entrySet()) {
                String key = entry.getKey();
                if (!key.startsWith(prefix)) continue;
                int cut = delimiter.isEmpty() ? -1 : key.indexOf(delimiter, prefix.length());
                if (cut >= 0) {
                    prefixes.add(key.substring(0, cut + delimiter.length()));
                } else {
                    File f = entry.getValue();
                    summaries.add(new ObjectSummary(key, md5(f), new Date(f.lastModified())));
                }
            }
            return new ListObjectsResult(id, summaries, new ArrayList<>(prefixes));
        });
    }

    // The whole object is read (reporting progress) before onSuccess; the content stream is in memory.
    @Override
    public Future<GetObjectResult> getObjectAsync(GetObjectRequest request, OssCallback<GetObjectRequest, GetObjectResult> callback) {
        return async(request, callback, () -> {
            String id = requestId();
            File f = existingObject(request.getBucketName(), request.getObjectKey(), id);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            String etag;
            try (InputStream in = open(f)) {
                etag = copy(in, out, f.length(), request);
            } catch (IOException e) {
                throw new ClientException(e.toString(), e);
            }
            return new GetObjectResult(id, etag, new ByteArrayInputStream(out.toByteArray()));
        });
    }

    @Override
    public Future<HeadObjectResult> headObjectAsync(HeadObjectRequest request, OssCallback<HeadObjectRequest, HeadObjectResult> callback) {
        return async(request, callback, () -> {
            String id = requestId();
            File f = existingObject(request.getBucketName(), request.getObjectKey(), id);
            return new HeadObjectResult(id, md5(f), new ObjectMetadata(f.length(), contentType(request.getObjectKey())));
        });
    }

    // Reads the content Uri through the ContentResolver; progress is reported when its size is known.
    @Override
    public Future<MultipartUploadResult> multipartUploadAsync(MultipartUploadRequest request, OssCallback<MultipartUploadRequest, MultipartUploadResult> callback) {
        return async(request, callback, () -> {
            String id = requestId();
            Uri uri = request.getUploadUri();
            InputStream in;
            try {
                in = uri == null ? null : resolver.openInputStream(uri);
            } catch (IOException | RuntimeException e) {
                throw new ClientException("Cannot read " + uri + ": " + e, e);
            }
            if (in == null) throw new ClientException("Cannot read " + uri);
            long total = -1;
            if (in instanceof FileInputStream) {
                try {
                    FileChannel ch = ((FileInputStream) in).getChannel();
                    total = ch.size() - ch.position();
                } catch (IOException ignored) {
                }
            }
            return new MultipartUploadResult(id, store(request.getBucketName(), request.getObjectKey(), in, total, request));
        });
    }

    @Override
    public Future<ResumableUploadResult> resumableUploadAsync(ResumableUploadRequest request, OssCallback<ResumableUploadRequest, ResumableUploadResult> callback) {
        return async(request, callback, () -> {
            String id = requestId();
            File src = localFile(request.getUploadFilePath());
            return new ResumableUploadResult(id, store(request.getBucketName(), request.getObjectKey(), open(src), src.length(), request));
        });
    }

    // No image processing here: the source object is written unchanged to the target (bucket must exist).
    @Override
    public Future<ImagePersistResult> imagePersistAsync(ImagePersistRequest request, OssCallback<ImagePersistRequest, ImagePersistResult> callback) {
        return async(request, callback, () -> {
            String id = requestId();
            File src = existingObject(request.getBucketName(), request.getObjectKey(), id);
            existingBucket(request.getTargetBucketName(), id);
            return new ImagePersistResult(id, store(request.getTargetBucketName(), request.getTargetObjectKey(), open(src), src.length(), null));
        });
    }

    @Override
    public Future<CallbackResult> callbackAsync(CallbackRequest request, OssCallback<CallbackRequest, CallbackResult> callback) {
        return async(request, callback, () -> {
            String id = requestId();
            Map<String, String> vars = new HashMap<>();
            if (request.getCallbackVars() != null) vars.putAll(request.getCallbackVars());
            vars.put("bucket", request.getBucketName());
            vars.put("object", request.getObjectKey());
            postCallback(request.getCallbackParam(), vars, request.getBucketName(), id);
            return new CallbackResult(id, null);
        });
    }

    // ---- helpers ----

    private interface Call<T> {
        T run() throws ClientException, ServiceException;
    }

    // Runs on the pool; onSuccess / onFailure are called on that background thread.
    private static <R, T> Future<T> async(R request, OssCallback<R, T> callback, Call<T> call) {
        return POOL.submit(() -> {
            T result;
            try {
                result = call.run();
            } catch (ClientException | ServiceException e) {
                fail(request, callback, e);
                throw e;
            } catch (RuntimeException e) {
                ClientException ce = new ClientException(e.toString(), e);
                fail(request, callback, ce);
                throw ce;
            }
            if (callback != null) callback.onSuccess(request, result);
            return result;
        });
    }

    private static <R, T> void fail(R request, OssCallback<R, T> callback, Exception e) {
        if (callback == null) return;
        if (e instanceof ServiceException) callback.onFailure(request, null, (ServiceException) e);
        else callback.onFailure(request, (ClientException) e, null);
    }

    // Copies into a temp file, then moves it onto the key's file; a missing bucket folder is created.
    private String store(String bucket, String key, InputStream in, long total, ProgressRequest<?> request) throws ClientException {
        File tmp = null;
        try (InputStream src = in) {
            File target = objectFile(bucketDir(bucket), key);
            File tmpDir = new File(root, ".tmp");
            tmpDir.mkdirs();
            tmp = File.createTempFile("put", null, tmpDir);
            String etag;
            try (OutputStream out = new FileOutputStream(tmp)) {
                etag = copy(src, out, total, request);
            }
            synchronized (LOCK) {
                File parent = target.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs() || target.isDirectory() || !tmp.renameTo(target)) {
                    throw new IOException("Cannot store object at " + target);
                }
            }
            return etag;
        } catch (IOException e) {
            throw new ClientException(e.toString(), e);
        } finally {
            if (tmp != null) tmp.delete();
        }
    }

    // Copies in to out, reporting (bytes so far, total) after each chunk when total is known; returns the ETag.
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static String copy(InputStream in, OutputStream out, long total, ProgressRequest request) throws IOException {
        MessageDigest md5 = md5Digest();
        byte[] buf = new byte[8192];
        long done = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            md5.update(buf, 0, n);
            done += n;
            if (request != null && request.getProgressCallback() != null && total > 0) {
                request.getProgressCallback().onProgress(request, done, Math.max(total, done));
            }
        }
        return hex(md5.digest());
    }

    private static String md5(File f) throws ClientException {
        try (InputStream in = open(f)) {
            return copy(in, OutputStream.nullOutputStream(), -1, null);
        } catch (IOException e) {
            throw new ClientException(e.toString(), e);
        }
    }

    private static MessageDigest md5Digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        return String.format("%0" + bytes.length * 2 + "X", new BigInteger(1, bytes));
    }

    private static String requestId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase(Locale.ROOT);
    }

    private static String contentType(String key) {
        String type = URLConnection.guessContentTypeFromName(key);
        return type != null ? type : "application/octet-stream";
    }

    private static InputStream open(File f) throws ClientException {
        try {
            return new FileInputStream(f);
        } catch (FileNotFoundException e) {
            throw new ClientException(e.toString(), e);
        }
    }

    private static File localFile(String path) throws ClientException {
        File f = path == null ? null : new File(path);
        if (f == null || !f.isFile()) throw new ClientException("File does not exist: " + path);
        return f;
    }

    private File bucketDir(String bucket) throws ClientException {
        if (bucket == null || !bucket.matches("[A-Za-z0-9][A-Za-z0-9._-]*")) {
            throw new ClientException("Invalid bucket name: " + bucket);
        }
        return new File(root, bucket);
    }

    private static File objectFile(File dir, String key) throws ClientException {
        boolean ok = key != null && !key.isEmpty();
        for (String part : ok ? key.split("/", -1) : new String[0]) {
            if (part.isEmpty() || part.equals(".") || part.equals("..")) ok = false;
        }
        if (!ok) throw new ClientException("Invalid object key: " + key);
        return new File(dir, key);
    }

    private File existingBucket(String bucket, String id) throws ClientException, ServiceException {
        File dir = bucketDir(bucket);
        if (!dir.isDirectory()) throw error(404, "NoSuchBucket", "The specified bucket does not exist.", bucket, id);
        return dir;
    }

    private File existingObject(String bucket, String key, String id) throws ClientException, ServiceException {
        File f = objectFile(existingBucket(bucket, id), key);
        if (!f.isFile()) throw error(404, "NoSuchKey", "The specified key does not exist.", bucket, id);
        return f;
    }

    private ServiceException error(int status, String code, String message, String bucket, String id) {
        String hostId = bucket + "." + host;
        String raw = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>"
                + message + "</Message>\n  <RequestId>" + id + "</RequestId>\n  <HostId>" + hostId + "</HostId>\n</Error>";
        return new ServiceException(status, message, code, id, hostId, raw);
    }

    private static void collect(File dir, String base, Map<String, File> out) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File c : children) {
            if (c.isDirectory()) collect(c, base + c.getName() + "/", out);
            else out.put(base + c.getName(), c);
        }
    }

    private static boolean hasFiles(File dir) {
        File[] children = dir.listFiles();
        if (children == null) return false;
        for (File c : children) {
            if (!c.isDirectory() || hasFiles(c)) return true;
        }
        return false;
    }

    private static boolean deleteTree(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File c : children) deleteTree(c);
        }
        return dir.delete();
    }

    // POSTs callbackBody (with ${var} filled in) to callbackUrl; a non-2xx answer is OSS's 203 CallbackFailed.
    private void postCallback(Map<String, String> param, Map<String, String> vars, String bucket, String id)
            throws ClientException, ServiceException {
        String url = param == null ? null : param.get("callbackUrl");
        String body = param == null || param.get("callbackBody") == null ? "" : param.get("callbackBody");
        for (Map.Entry<String, String> v : vars.entrySet()) {
            body = body.replace("${" + v.getKey() + "}", String.valueOf(v.getValue()));
        }
        String type = param == null || param.get("callbackBodyType") == null
                ? "application/x-www-form-urlencoded" : param.get("callbackBodyType");
        int status;
        try {
            URLConnection c = new URL(url).openConnection();
            if (!(c instanceof HttpURLConnection)) throw new IOException("Not an http(s) URL: " + url);
            HttpURLConnection http = (HttpURLConnection) c;
            http.setConnectTimeout(15 * 1000);
            http.setReadTimeout(15 * 1000);
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", type);
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            http.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = http.getOutputStream()) {
                out.write(bytes);
            }
            status = http.getResponseCode();
            http.disconnect();
        } catch (IOException e) {
            throw new ClientException("Callback to " + url + " failed: " + e, e);
        }
        if (status / 100 != 2) {
            throw error(203, "CallbackFailed", "Callback server answered " + status + ".", bucket, id);
        }
    }
}
