package jp.co.pelvaza.es.model;

/**
 * Measurement object of the matching reply ("measMajorDto"). No caller reads its contents, so it
 * declares no fields; Gson skips the reply's members.
 */
public class MeasMajorDto {

}
