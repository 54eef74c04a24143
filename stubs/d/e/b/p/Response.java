// Stand-in for the LINE SDK's LineApiResponse: e() is the data of the answer.
package d.e.b.p;

public class Response {
    private final Object data;

    Response(Object data) {
        this.data = data;
    }

    public Object e() {
        return data;
    }
}
