package br.com.solvovia.ilocate.app.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.model.Job;
import br.com.solvovia.ilocate.app.model.JobItem;
import br.com.solvovia.ilocate.app.model.JobListRequest;
import br.com.solvovia.ilocate.app.model.Protocol;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Business object que executa lógicas comuns ao processo de obtenção dos trabalhos/JobItems alocado
 * pelo colaborador
 *
 */
public class JobsBO {

    private static final String TAG = JobsBO.class.getSimpleName();

    /** Método que faz o merge das listas de Jobs, mantendo os trabalhos locais que possuem
     * requisições pendentes
     * @param oldJobList  lista de trabalhos antigo
     * @param updatedJobList lista de trabalhos atualizado
     * @return  lista atualizada
     */
    public static List<Job> mergeJobLists(List<Job> oldJobList, List<Job> updatedJobList) {
        // If only one list is null, the result is a copy of the other. If both are null, the
        // result is empty. Otherwise the result follows the server list in order and content, and
        // local jobs missing from it are dropped.
        List<Job> resultJobs = new ArrayList<>();
        if(oldJobList == null && updatedJobList != null) {
           resultJobs.addAll(updatedJobList);
        } else if(updatedJobList == null && oldJobList != null) {
            resultJobs.addAll(oldJobList);
        } else if(updatedJobList != null) {
            /** Verifica de todos os trabalhos no servidor se é igual a algum armazenado no client
             * caso seja igual e que possuem requisições a fazer, utiliza-se o mantido na aplicação
             * garantindo pending requests
             */
            for(Job job : updatedJobList) {
                boolean found = false;
                for(Job localJob : oldJobList) {
                    // A local copy replaces the server job only while it has pending requests, so
                    // requests not yet synced are not lost. Matching uses Job.equals, and the
                    // first such local job wins.
                    if(job.equals(localJob) && localJob.getPendingRequests() > 0) {
                        found = true;
                        resultJobs.add(localJob);
                        break;
                    }
                }
                if (!found)
                    resultJobs.add(job);
            }
        }
        return resultJobs;
    }

    /** Método que faz o merge das listas de Jobs e alerta o usuário caso alguma entrega em andamento
     * tenha sido perdida
     * @param oldJobList  lista de trabalhos antigo
     * @param updatedJobList lista de trabalhos atualizado
     * @param context activity usada para exibir o alerta
     * @return  lista atualizada
     */
    public static List<Job> mergeJobLists(List<Job> oldJobList, List<Job> updatedJobList, Activity context) {
        // An old ONGOING job that is absent from the merged result means the server no longer
        // lists it. That triggers the lost deliveries alert.
        List<Job> resultJobs = mergeJobLists(oldJobList, updatedJobList);
        if(oldJobList != null) {
            /* verifica se tiveram entregas perdidas, se sim exibe uma mensagem ao usuário alertando-o */
            boolean showAlert = false;
            for(Job job : oldJobList) {
                if (!resultJobs.contains(job) && job.getStatus().equals("ONGOING")) {
                    showAlert = true;
                    break;
                }
            }

            // The dialog is shown only on an activity that is not finishing. The merged list is
            // returned either way.
            if (showAlert && context != null && !context.isFinishing()) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setTitle(context.getString(R.string.warnings))
                        .setMessage(context.getString(R.string.lost_deliveries))
                        .setNeutralButton(R.string.ok, null)
                        .show();
            }
            return resultJobs;
        }
        return resultJobs;
    }

    /** Método que tem a função de retornar o nome do trabalho a ser exibido. A aplicação por padrão
     * exibe o ID do trabalho, porém pode-se requisitar que se exiba o ID externo do pedido
     * @param job trabalho a ser pego o título
     * @return  referência a String
     */
    public static String getJobTitle(Job job) {
        // Returns "" for a null job. Otherwise returns the job id, or, when the login flag is set,
        // the external id of the first job item whose order has one. If no item has one, the job
        // id is kept.
        String ret = "";

        if(job != null) {
            ret = job.getId().toString();
            /** verifica se é para exibir o ID do pedido, ou p ID default */
            if(SharedPreferencesManager.shared() != null && SharedPreferencesManager.shared().getLoginBean() != null) {
                boolean showOrderId = SharedPreferencesManager.shared().getLoginBean().getData().getDISPATCHER_COL_ENTREGA();
                if(showOrderId) {
                    /* procura o JobItem que possui o externalID do pedido */
                    for(JobItem jobItem : job.getJobItemList()) {
                        if(jobItem.getOrder() != null && jobItem.getOrder().getExternalId() != null) {
                            ret = jobItem.getOrder().getExternalId();
                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Método que atualiza o contador de requisições pendentes do trabalho informado
     * @param remove booleano definindo se decrementa ou incrementa
     * @param jobId id do trabalho
     */
    public static void setJobSychronized(boolean remove, Long jobId) {
        // Adds or removes one pending request on every job with this id. Nothing is saved when no
        // job matches.
        if(SharedPreferencesManager.shared() != null) {
            /* obtém o jobList */
            JobListRequest oldRequest = SharedPreferencesManager.shared().getJobListRequest();
            if(oldRequest != null && oldRequest.getData() != null && oldRequest.getData().getJobList() != null) {
                /* salva o novo objeto no local */
                for(Job job : oldRequest.getData().getJobList()) {
                    if(job.getId().equals(jobId)) {
                        if(remove) {
                            job.setPendingRequests(job.getPendingRequests() - 1);
                        } else {
                            job.setPendingRequests(job.getPendingRequests() + 1);

                        }
                        // Saved once per matching job, inside the loop.
                        SharedPreferencesManager.shared().updateJobListRequest(oldRequest);
                    }
                }
            }
        }
    }

    /** sets the status for the given job id
     *
     * @param jobId the job id to have it's status updated
     * @param status the new status for that JobItem
     */
    public static void setJobStatus(Long jobId, String status) {
        // Only the first job with this id is changed. The list is saved even when no job matches.
        if(SharedPreferencesManager.shared() != null) {
            /* obtém o jobList */
            JobListRequest oldRequest = SharedPreferencesManager.shared().getJobListRequest();
            if(oldRequest != null && oldRequest.getData() != null && oldRequest.getData().getJobList() != null) {
                /* salva o novo objeto no local, atualizando o status do job em questão */
                for(Job job : oldRequest.getData().getJobList()) {
                    if(job.getId().equals(jobId)) {
                        job.setStatus(status);
                        break;
                    }
                }
                SharedPreferencesManager.shared().updateJobListRequest(oldRequest);
            }
        }
    }

    /** Método que recebe a lista de trabalhos e verifica se existe algum ONGOING ou ALLOCATING
     * caso exista, a quantidade é retornada
     * @param jobList trabalhos designados ao colaborador
     * @return quantidade de trabalhos ONGOING ou ALLOCATING presente
     */
    public static int countActiveJobs(List<Job> jobList) {
        // Null or empty lists give 0. For example, ONGOING, ALLOCATING and any third status give
        // 2.
        int ret = 0;
        /* Conta os trabalhos com status ONGOING ou ALLOCATING */
        if(jobList != null && jobList.size() > 0) {
            for(Job job : jobList) {
                if(job.getStatus().equals("ONGOING") || job.getStatus().equals("ALLOCATING")) {
                    ret ++;
                }
            }
        }
        return ret;
    }

    /** Método para procurar o primeiro trabalho de uma listagem que tem o status ONGOING
     * @param jobList ist a ser procurado
     * @return Job com status ONGOING caso exista, Null caso contrário
     */
    public static Job getFirstOngoingJob(List<Job> jobList) {
        /* Procura pelo primeiro trabalho com status ONGOING */
        if(jobList != null && jobList.size() > 0) {
            // Returns the first match in list order, or null when there is none.
            for(Job job : jobList) {
                if(job.getStatus().equals("ONGOING")) {
                    return job;
                }
            }
        }
        return null;
    }

    /**
     * Método que tem o objetivo de verificar o tempo de um determinado trabalho
     * @param job trabalho
     * @return objeto do tipo calendário
     */
    public static Calendar getJobExpectationTime(Job job) {
        // Reads the job item at the current update index, which must be within the item list.
        // Returns null when that item has no expected minimum date.
        Calendar calendar = null;
        /* Obtém o JobItem sendo atualizado, e também sua expectativa de entrega */
        if(job.getJobItemList().get(job.getCurrentBeingUpdatedJobItem()).getExpectedMinDate() != null) {
            calendar = Calendar.getInstance();
            calendar.setTime(job.getJobItemList().get(job.getCurrentBeingUpdatedJobItem()).getExpectedMinDate());
        }
        return calendar;
    }

    /**
     * Oculta o número do endereço do pedido. A string de endereço é separada por vírgula ou hífen
     * e verifica-se se a parte que contém o número é a segunda ou a terceira, regra para
     * Rua
     * Numero
     * Bairro
     * Cidade
     * Estado
     * @param address endereco a ser tratado
     * @return String do endereço não contendo o número de endereço
     */
    public static String hideJobItemAddress(String address) {
        String fixedAddress = address;
        /* utiliza das regex para dar o split de elementos do endereço */
        String[] addressElements = address.split(",|-");
        // Addresses with fewer than three comma or hyphen parts are returned unchanged. Parts keep
        // their surrounding spaces, so "Rua A, 123, Centro, Cidade" gives "Rua A,  Centro,
        // Cidade". Parts after the fourth are dropped.
        if(addressElements.length >= 3) {
            /* verifica se a mais a segunda ou a terceira expressão são somente numeros */
            if(TextUtils.isDigitsOnly(addressElements[1].trim())) {
                /* tira o numero e apresenta os outros elementos após o número (bairro e cidade)*/
                if (addressElements.length > 3)
                    fixedAddress = addressElements[0] + ", " + addressElements[2] + ", " + addressElements[3];
                else
                    fixedAddress = addressElements[0] + ", " + addressElements[2];
            } else if (TextUtils.isDigitsOnly(addressElements[2].trim())){
                /* exibe o segundo e o primeiro elementos, sem o número */
                fixedAddress = addressElements[1] + ", " + addressElements[0];
            } else {
                /* exibe os tres primeiros items do endereço */
                fixedAddress = addressElements[0] + ", " + addressElements[1] + ", " + addressElements[2];
            }
        }
        // When the third part is the number, the first two parts swap order: "Centro - Rua B, 45"
        // gives " Rua B, Centro ".
        return fixedAddress;
    }

    /**
     * verifica se a company do cliente é nula ou não, caso não seja nula, obtem a company que ira conter a
     * estrutura de protocol, caso contrario obtem pelo serviço do cliente, se estes também forem nulos
     * define que um protocol não é conhecido, devido à impossibilidade de associar o serviço à um protocolo
     *
     * @param job pedido
     * @return estutura protocol
     */
    public static Protocol getJobProtocol(Job job) {
        // The company protocol takes precedence over the service protocol. The result is null when
        // there is no client or neither of them has a protocol.
        Protocol jobProtocol = null;

        if (job.getClient() != null) {
            if(job.getClient().getCompany() != null && job.getClient().getCompany().getProtocol() != null) {
                jobProtocol = job.getClient().getCompany().getProtocol();
            } else if(job.getClient().getService() != null && job.getClient().getService().getProtocol() != null ){
                jobProtocol = job.getClient().getService().getProtocol();
            }
        }
        return jobProtocol;
    }
}
