package standin.backend;

final class LabPharmApi {

    static void register(Routes r) {
    }
}
