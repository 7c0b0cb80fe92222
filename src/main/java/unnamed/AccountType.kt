/*
 * Maps each certification account kind to the integer carried between screens.
 */
package unnamed

/**
 * Account kinds of the certification screens. ImproveCertificationInformationActivity passes
 * type as the "improve_information_type" extra and ImproveInformationActivity, which reads 0 when
 * the extra is absent, compares it with PERSONAL.type.
 */
enum class AccountType(val type: Int) {
    PERSONAL(0),
    COMPANY(1);
}
