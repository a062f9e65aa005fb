// Stand-in for the platform's Lang: the languages a request can carry.
package kd.bos.lang;

public enum Lang {
    zh_CN, zh_TW, en_US;

    /** The language of the current request. */
    public static Lang get() {
        return kd.bos.context.RequestContext.get().getLang();
    }

    /** The language's code, as {@code zh_CN}. */
    public String getNumber() {
        return name();
    }
}
