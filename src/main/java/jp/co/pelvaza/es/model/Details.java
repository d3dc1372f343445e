package jp.co.pelvaza.es.model;

/**
 * Details part of ScreenState (an unused screen model). Nothing reads its contents, so it declares no fields.
 */
public class Details {

}
