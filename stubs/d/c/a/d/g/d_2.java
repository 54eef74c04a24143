// Stand-in for Play services' OnCompleteListener (obfuscated d.c.a.d.g.d_2): told when a task completes.
package d.c.a.d.g;

public interface d_2<T> {
    void a(i<T> task);
}
