// Stand-in for the app's backend (its key store): the private half of the project's test RSA key
// pair (/work/rsa), which opens the RSA envelope of the sign-in body.
package stubserver;

final class Keys {
    /** Base64 PKCS#8 RSA private key. */
    static final String RSA_PRIVATE =
            "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCzfUqJlJPGIs8d65Bgb3tG2ePNsCouBbxRA+bR7l" +
            "1w5NGje468d/J0fjsQVYgLZj/ryJ5X19xwrrxFS1DfQdTtWoENDj+Uv5mo8mcJjiPI8JIINIDwCNNWTX+9pBfEFinl" +
            "F7CZcbO124CoEDLP6A2VhvcwbAvEdyVODhceJxNq2shK6fWrEg2UbdkamF4XiJ2xbtS7D2AuFMQKZBk0MhtFXxPEUH" +
            "2GP1k/yCtaJfYwxXGgVRePXyG3zTuNq9YT2XyADpWwXZoKRKKIsW6elZ0hVA/KUYeWF/A16wlHdAtoVAUgQ6RSTpxy" +
            "9UJzHkcWOey3LRasw707k5Yq/4ugfxtrAgMBAAECggEASxuCtU+XBrJKORr5r2D3FQ7YZJnzDI8Z3kzjqbU1JKibkO" +
            "2DLRqEOnsX/B3Ob/a5iNDKcbfCZuS3o8eAb+v8TdYxamUr9fK3Ohs1QqpYDx2b/hL6YXdP+C015wVjbIpZvaPMImmR" +
            "6eeQTsN4f8d657cyePC9e9jfo2oCAnwXg/6VL2Zwkjp4ZLuvQwFJRRlJVwDEoOr5hn0rmI4+FN9j/hlRZX5uNNDaia" +
            "qcIYrDs38XZfAt6xZ/P3F/HHCDTZcOvzIPXs1Ulo88BJ8Q228BQ8euSP6dxJ8lHUg42DDRO9yMnY7EWenRJjfns61N" +
            "2lOmt20A/jwN0w/r+HBDd4+GAQKBgQDmtmZU9TXCF4bHcP3OohzdByVWsiKWCSun2jQlhHjO4XYct0uS9nzMt9nAUX" +
            "bKEVZHij9Cnhk8gPiqbaFE57PdStlc+ezR9OLYIkW2uj0C0qV/m3ddPgDke/ILblRLVm4VlNlXzMKOHfHbT20gNTLd" +
            "uw5UIZiAMb15UXK9pvM3WQKBgQDHKZ1RUfx1BFUb1MNetVKGj+faUo/w0HXvegcdekb048koDSuQxFfDi8Q+teAc54" +
            "xWP9W4m8yFHxNPk3+qlMAXrnqvvjzsMSB/PKV4BJvYQ9g3AoWQxgvnBIb5XREGcto05t2V7MVOaAvvi3MBK2TYg9og" +
            "PFXXoedygN3LgxPUYwKBgH6dtdWEaYdmn/pOwYwongyTgmNtCdwrlkDdWOcKJ77qL4cc9SXnjqBPefq4+qd1ElPaxF" +
            "MMLy9sXIwz9GC7hJO7I0WKh/TGH8ScMoRQ+3DUKC27JawPfi/m8fRiDXL3MR04/nrYDiIuvvAsS+h0KcFUik2Tznz0" +
            "T1cIYx9AQ5SpAoGBAJ6JwOI/+lAH/9vktRTKEARvv2dqe4x91LOqFsnfUWaVgMYyHbDiqt5Nfw1QaDN6Gpt5ux52Xw" +
            "rFHvEkf+cA/Byd1qnZLNPzk2PVmf585LX148J+bmY9ULI4R11vOSNB//NGp7M1xCZS6tVn00dmDKPR6avpe4foKL5c" +
            "WLItCHbzAoGAPf2t/35ssutX6m4uIX+mASNYklnvlJigmgaEWFo836G0tYuQCevX2nTG1T4UO+h3auX7cCoXh8q0Y3" +
            "wmLJPbQD9dZ9d2jQkKLwW3QHQ2uImECQwCmQhw0Pz31wwlHOF7OEKU9x/It2abf8N8b0uvNpgugjqQ2Gi+RWdpF1mV" +
            "jOM=";
}
