package jp.co.pelvaza.en.ap.session;

import jp.co.pelvaza.en.ap.model.ClientInfo;

/**
 * エージェントセッション: server connection, card session and agree session. The constructor
 * creates all three.
 */
public class AgentSession {

    /**
     * All three parts are final and created once, so they live as long as this session. They
     * cannot be replaced, only changed through their setters.
     */
    private final ClientInfo connection = new ClientInfo();
    private final CardSession cardSession = new CardSession();
    private final AgreeSession agreeSession = new AgreeSession();

    public ClientInfo getConnection() {
        return connection;
    }

    public CardSession getCardSession() {
        return cardSession;
    }

    public AgreeSession getAgreeSession() {
        return agreeSession;
    }
}
