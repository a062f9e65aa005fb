// Stand-in for the platform's Lang: the languages a request can carry.
package kd.bos.lang;

public enum Lang {
    zh_CN, zh_TW, en_US
}
