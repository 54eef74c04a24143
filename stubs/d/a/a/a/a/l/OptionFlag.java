// Stand-in for the Aliyun OSS SDK's option flag (e.g. CRC check); accepted, no effect on local storage.
package d.a.a.a.a.l;

public class OptionFlag {
    public enum Value { YES }
}
