/*
 * Holds SDK settings built through a mutable Builder whose setters normalize input: unknown type
 * becomes dev, unknown playtype becomes ctp and negative age becomes 0. build copies the builder
 * fields into the private constructor, and allSatisfy checks that type, pcode and category are
 * usable.
 */
package kr.co.dorlaro.coviadsdk

/**
 * SDK 설정 클래스
 */
class CoviConfig private constructor(
    val type: String,      // 환경 설정 (dev, prod)
    val pcode: String,     // 광고 매체사 식별자
    val category: String,  // 광고 컨텐츠 식별자
    val dty: String,       // 광고 타입
    val browser: Int,      // User-Agent
    val age: Int,          // 광고 타겟팅을 위한 사용자 나이
    val gender: String,    // 광고 타겟팅을 위한 사용자 성별
    val adid: String,      // 사용자 식별 아이디
    val playtype: String,  // VAST 타입 (atp or ctp)
    val aeft: Int          // 광고 종료 시 동작
) {
    /**
     * 설정값 검증 함수
     */
    fun allSatisfy(): Boolean {
        var satisfiedCount = 0

        // Only dev or prod count here, so a stage type accepted by the Builder makes allSatisfy
        // return false.
        if (type.isNotBlank() && (type == "dev" || type == "prod")) {
            satisfiedCount++
        }

        if (pcode.isNotBlank()) {
            satisfiedCount++
        }

        if (category.isNotBlank()) {
            satisfiedCount++
        }

        // There are three checks, so >= 3 means all pass; type prod, pcode set and blank category
        // gives 2, hence false.
        return (satisfiedCount >= 3)
    }

    /**
     * Kotlin의 Builder 클래스.
     */
    data class Builder(
        var type: String = "",
        var pcode: String = "",
        var category: String = "",
        val dty: String = "a",
        val browser: Int = 2,
        var age: Int = 0,
        var gender: String = "",
        var adid: String = "",
        var playtype: String = "atp",
        val aeft: Int = 2
    ) {
        fun type(type: String): Builder {
            // Case and surrounding spaces are ignored, so " Prod " becomes prod; any other value,
            // blank included, becomes dev, but if this is never called type stays blank.
            val temp = type.lowercase().trim()
            if (temp == "dev" || temp == "prod" || temp == "stage") {
                this.type = temp
            } else {
                this.type = "dev"
            }

            return this
        }

        fun pcode(pcode: String): Builder {
            this.pcode = pcode
            return this
        }

        fun category(category: String): Builder {
            this.category = category
            return this
        }

        fun age(age: Int): Builder {
            if (age < 0) this.age = 0
            else this.age = age

            return this
        }

        fun gender(gender: String): Builder {
            this.gender = gender
            return this
        }

        fun adid(adid: String): Builder {
            this.adid = adid
            return this
        }

        fun playtype(playtype: String): Builder {
            val temp = playtype.lowercase().trim()

            // An unknown playtype maps to ctp, while the default when this setter is never called
            // is atp.
            if (temp == "atp" || temp == "ctp") {
                this.playtype = temp
            } else {
                this.playtype = "ctp"
            }

            return this
        }

        fun build(): CoviConfig {
            // dty, browser and aeft have no setters, so they keep the Builder constructor values,
            // a, 2 and 2 by default.
            return CoviConfig(
                type = this.type,
                pcode = this.pcode,
                category = this.category,
                dty = this.dty,
                browser = this.browser,
                age = this.age,
                gender = this.gender,
                adid = this.adid,
                playtype = this.playtype,
                aeft = this.aeft
            )
        }
    }
}
