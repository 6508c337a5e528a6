package co.valmera.app.data.model.signups

/** A country offered by the sign-up form. */
class CountryResponse
