package deeplink;

// 화면이 열리기 전에 받은 딥링크 URL
public final class DeepLinkStore {
    public static String pendingUrl;
}
