package com.garnevo.marveltsumtsum;

/**
 * このクラスは R クラスのリソース参照のためのヘルパークラスです。
 * 
 * パラメータに String で "R.xxxx" と指定された場合に、文字列を解析し、 R のフィールドと同じパッケージにある R クラスへ アクセスして、get
 * 相当の動作をリフレクションで行います。
 */
public class RHelper {

    /**
     * "R.drawable.icon" reads the static field icon of com.garnevo.marveltsumtsum.R$drawable. A key
     * without the "R." prefix, or any lookup failure, throws RuntimeException naming the key; a
     * null key throws NullPointerException.
     */
    public static int get(String key) {
        if (!key.startsWith("R.")) {
            throw new RuntimeException("key: " + key);
        }
        try {
            String klass = key.substring(0, key.lastIndexOf(".")).replaceAll("\\.", "\\$");
            String field = key.substring(key.lastIndexOf(".") + 1);
            Class<?> c = Class.forName("com.garnevo.marveltsumtsum." + klass);
            return c.getField(field).getInt(null);
        } catch (Exception e) {
            throw new RuntimeException("key: " + key, e);
        }
    }
}
