package jp.co.pelvaza.en.ap;

import jp.co.pelvaza.en.ap.session.AgentSession;

/**
 * Holds the one agent session of the process. It is static, so every NinshoAgentCore (the one
 * behind the caller's handler and the one behind KotekiKojinNinshoInfoHandlerActivity) works on
 * the same session.
 */
class NinshoAgentBase {

    /** セッション (null until createSession and again after clearSession) */
    private static AgentSession session;

    protected AgentSession getSession() {
        return session;
    }

    /**
     * 新しいセッションを作成します (connection, card session and agree session included).
     */
    protected void createSession() {
        session = new AgentSession();
    }

    /**
     * セッションを破棄します。
     */
    protected void clearSession() {
        session = null;
    }
}
